/*
 * Compiles the given pattern on every call and returns capture group 1 of its first match in the
 * source, or an empty string when nothing matches; if group 1 took no part in the match, the
 * result is null.
 */
package mibevan.instamessagesaver.d;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegexMatcher {

    public static String extractFirstGroup(String source, String regex) {
        Pattern pt = Pattern.compile(regex);
        Matcher mt = pt.matcher(source);

        if (mt.find()) {
            return  mt.group(1);
        }

        return "";
    }

}
