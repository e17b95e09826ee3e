/*
 * Fetches the QQ user's info off the UI thread, using the token and openid stored on Login; a
 * NetworkException is turned into message 1032, which shows the timeout toast.
 */
package happy;

import happy.exception.NetworkException;

class QqLoginRunnable implements Runnable {
    final QqLoginListener owner;

    QqLoginRunnable(QqLoginListener qqLoginListener) {
        owner = qqLoginListener;
    }

    public void run() {
        try {
            owner.owner2.fetchQqUserInfo(owner.owner2.tempAccount, owner.owner2.tempPassword);
        } catch (NetworkException e) {
            owner.owner2.loginHandler.sendMessage(owner.owner2.loginHandler.obtainMessage
                    (1032));
            e.printStackTrace();
        }
    }
}
