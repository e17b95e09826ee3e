/*
 * Runnable that opens the chat room's progress dialog through proDia(true).
 */
package happy;

class ShowProgressRunnable implements Runnable {

    final ChatRoom owner;

    ShowProgressRunnable(final ChatRoom owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // 显示进度框
        owner.proDia(true);
    }
}
