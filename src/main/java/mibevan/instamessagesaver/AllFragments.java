/*
 * An activity that only inflates the activity_all_fragments layout and adds no behaviour of its
 * own.
 */
package mibevan.instamessagesaver;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import mibevan.instasaver.R;

public class AllFragments extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_fragments);
    }
}
