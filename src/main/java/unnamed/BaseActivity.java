package unnamed;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Plain base of the screens that set their own content view (About, Policy, Language, IapSub and
 * the older home/boost/server screens).
 */
public class BaseActivity extends AppCompatActivity {
}
