/*
 * Hosts the settings screen as one SettingsFragment placed in the contentFragment container, and
 * reports resume and pause to the analytics agent. The fragment is created only on a fresh start.
 * After recreation the fragment manager restores the existing one, and contentFragment stays null.
 */
package happy;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.umeng.analytics.MobclickAgent;

import happy.util.Logger;

@SuppressLint("ValidFragment")
public class SetActivity extends FragmentActivity {
    private Fragment contentFragment;

    private Fragment createFragment() {
        return new SettingsFragment(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debug("SetActivity", "onCreate");
        setContentView(R.layout.set_layout);
        if (savedInstanceState == null) {
            contentFragment = createFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.contentFragment, contentFragment).commit();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

}
