/*
 * Hides the chat room's guide bar and stores the app's version code under ShowRoomGuide in the
 * happy88Properties preferences, which records the version for which the guide was dismissed. It
 * then sets AppStatus.notifyEnabled.
 */
package happy;

import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;

import happy.application.AppStatus;

class GuideDismissListener implements View.OnClickListener {

    final ChatRoom owner;

    GuideDismissListener(final ChatRoom owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.bottomBar.setVisibility(View.GONE);
        // Clearing the background drawable removes the guide image from the bottom icon.
        owner.bottomIcon.setBackgroundDrawable(null);
        // 获取版本号
        PackageManager pm = owner.getPackageManager();
        try {
            PackageInfo info = pm.getPackageInfo(owner.getPackageName(), 0);
            SharedPreferences settings = owner.getSharedPreferences("happy88Properties",
                    owner.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt("ShowRoomGuide", info.versionCode);
            editor.commit();
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, nothing is stored, but the bar stays hidden and
            // notifyEnabled is still set.
            e.printStackTrace();
        }
        AppStatus.notifyEnabled = true;
    }
}
