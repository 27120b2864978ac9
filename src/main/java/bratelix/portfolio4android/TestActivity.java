/*
 * Declares an empty activity that adds nothing to Activity.
 */
package bratelix.portfolio4android;

import android.app.Activity;

public class TestActivity extends Activity
{
}
