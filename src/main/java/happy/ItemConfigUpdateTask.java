/*
 * Runs downloadItemPics on the fragment's handler after ItemConfigLoader parses a new config.
 */
package happy;

class ItemConfigUpdateTask implements Runnable {
   final ItemConfigLoader owner;

   ItemConfigUpdateTask(ItemConfigLoader owner) {
      super();
      this.owner = owner;
   }

   public void run() {
      this.owner.fragment.downloadItemPics();
   }
}
