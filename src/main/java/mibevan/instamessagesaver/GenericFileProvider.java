/*
 * A subclass of FileProvider that adds nothing to it.
 */
package mibevan.instamessagesaver;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
