package app.base;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Common base of the app's activities (browser windows and the profile manager).
 */
public abstract class BaseActivity extends AppCompatActivity {
}
