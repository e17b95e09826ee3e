/*
 * Orders user entries for sorting the room's user list. Each entry is a Map holding a string "id"
 * and Integer "rank", "level" and "leader" values, and compare casts both arguments to Map before
 * delegating to compareUsers. Mic slots come from the room connection's compereIds array, so the
 * outcome depends on that shared state at the moment of the call. The result is only ever -1
 * (first entry goes first) or 1 (first entry goes after), never 0.
 */
package happy;

import java.util.Comparator;
import java.util.Map;

import happy.util.Logger;

class MicUserComparator implements Comparator {
   final ChatRoom room;

   MicUserComparator(ChatRoom room) {
      this.room = room;
   }

   @Override
   public int compare(Object o1, Object o2) {
      Map first = (Map)o1;
      Map second = (Map)o2;
      return this.compareUsers(first, second);
   }

   // Users on a mic come first in mic order, then by rank, level groups, leader and id.
   public int compareUsers(Map first, Map second) {
      // The default of -1 puts the first entry ahead unless a branch below switches it to 1. A
      // null first entry sorts after the other, and a null second entry leaves the first ahead.
      byte result = -1;
      if(first == null) {
         result = 1;
      } else if(second != null) {
         // Ids arrive as strings and are parsed here, so a missing or non-numeric "id" throws
         // NumberFormatException.
         int id1 = Integer.valueOf((String)first.get("id"));
         int id2 = Integer.valueOf((String)second.get("id"));
         int micIndex1 = -1;
         int micIndex2 = -1;

         int i;
         // Records each user's index in compereIds, skipping slots of 0 or less. Example:
         // compereIds {0, 17, 9} with ids 9 and 17 gives micIndex1 2 and micIndex2 1.
         for(i = 0; i < this.room.connection.room.compereIds.length; ++i) {
            int micUserId = this.room.connection.room.compereIds[i];
            if(micUserId > 0 && micUserId == id1) {
               micIndex1 = i;
            } else if(micUserId > 0 && micUserId == id2) {
               micIndex2 = i;
            }
         }

         // When both users are on a mic, the lower slot index goes first. In the example above the
         // result is 1, so user 17 sorts before user 9.
         if(micIndex1 >= 0 && micIndex2 >= 0) {
            String logMessage = "compareList mic1:mic2 --" + micIndex1 + "," + micIndex2;
            Logger.debug("ChatRoom", logMessage);
            if(micIndex1 >= micIndex2) {
               result = 1;
            }
         } else if(micIndex1 < 0) {
            if(micIndex2 >= 0) {
               result = 1;
            } else {
               Integer rank1 = (Integer)first.get("rank");
               Integer rank2 = (Integer)second.get("rank");
               // If either rank is 9999, only rank and id count: the higher rank goes first, and
               // equal ranks fall back to the smaller id first.
               if(rank1.intValue() == 9999 || rank2.intValue() == 9999) {
                  if(rank1.intValue() == rank2.intValue()) {
                     if(id1 >= id2) {
                        result = 1;
                     }
                  } else if(rank1.intValue() <= rank2.intValue()) {
                     result = 1;
                  }
               } else {
                  Integer level1 = (Integer)first.get("level");
                  Integer level2 = (Integer)second.get("level");
                  // Levels 30 to 299, except 36, form the top group, and any member of it beats
                  // anyone outside it. Within the group the higher level goes first, then the
                  // smaller id. Example: levels 40 and 25 give -1, so the level-40 user sorts
                  // first.
                  if(level1.intValue() >= 30 && level1.intValue() < 300 && level1.intValue() != 36 && level2.intValue() >= 30 && level2.intValue() < 300 && level2.intValue() != 36) {
                     if(level1.intValue() < level2.intValue()) {
                        result = 1;
                     } else if(level1.intValue() > level2.intValue()) {
                        result = -1;
                     } else if(id1 >= id2) {
                        result = 1;
                     }
                  } else if(level1.intValue() >= 30 && level1.intValue() < 300 && level1.intValue() != 36) {
                     result = -1;
                  } else if(level2.intValue() >= 30 && level2.intValue() < 300 && level2.intValue() != 36) {
                     result = 1;
                  } else {
                     Integer leader1 = (Integer)first.get("leader");
                     Integer leader2 = (Integer)second.get("leader");
                     // Next come users with a leader value from 100 to 120. Between two of them,
                     // the higher leader wins, then the higher level, then the smaller id.
                     if(leader1.intValue() >= 100 && leader1.intValue() <= 120 && leader2.intValue() >= 100 && leader2.intValue() <= 120) {
                        if(leader1.intValue() < leader2.intValue()) {
                           result = 1;
                        } else if(leader1.intValue() > leader2.intValue()) {
                           result = -1;
                        } else if(level1.intValue() < level2.intValue()) {
                           result = 1;
                        } else if(level1.intValue() > level2.intValue()) {
                           result = -1;
                        } else if(id1 >= id2) {
                           result = 1;
                        }
                     } else if(leader1.intValue() >= 100 && leader1.intValue() <= 120) {
                        result = -1;
                     } else if(leader2.intValue() >= 100 && leader2.intValue() <= 120) {
                        result = 1;
                     } else if(level1.intValue() == 36 && level2.intValue() == 36) {
                        if(id1 >= id2) {
                           result = 1;
                        }
                     } else if(level1.intValue() == 36) {
                        result = -1;
                     } else if(level2.intValue() == 36) {
                        result = 1;
                     } else if(level1.intValue() >= 21 && level1.intValue() <= 26 && level2.intValue() >= 21 && level2.intValue() <= 26) {
                        if(level1.intValue() < level2.intValue()) {
                           result = 1;
                        } else if(level1.intValue() > level2.intValue()) {
                           result = -1;
                        } else if(leader1.intValue() < leader2.intValue()) {
                           result = 1;
                        } else if(leader1.intValue() > leader2.intValue()) {
                           result = -1;
                        } else if(id1 >= id2) {
                           result = 1;
                        }
                     } else if(level1.intValue() >= 21 && level1.intValue() <= 26) {
                        result = -1;
                     } else if(level2.intValue() >= 21 && level2.intValue() <= 26) {
                        result = 1;
                     } else if(level1.intValue() == 300 && level2.intValue() == 300) {
                        if(id1 >= id2) {
                           result = 1;
                        }
                     } else if(level1.intValue() == 300) {
                        result = -1;
                     } else if(level2.intValue() == 300) {
                        result = 1;
                     } else if(level1.intValue() == 500 && level2.intValue() == 500) {
                        if(id1 >= id2) {
                           result = 1;
                        }
                     } else if(level1.intValue() == 500) {
                        result = -1;
                     } else if(level2.intValue() == 500) {
                        result = 1;
                     } else if(level1.intValue() >= 11 && level1.intValue() <= 14 && level2.intValue() >= 11 && level2.intValue() <= 14) {
                        if(level1.intValue() < level2.intValue()) {
                           result = 1;
                        } else if(level1.intValue() > level2.intValue()) {
                           result = -1;
                        } else if(leader1.intValue() < leader2.intValue()) {
                           result = 1;
                        } else if(leader1.intValue() > leader2.intValue()) {
                           result = -1;
                        } else if(id1 >= id2) {
                           result = 1;
                        }
                     } else if(level1.intValue() >= 11 && level1.intValue() <= 14) {
                        result = -1;
                     } else if(level2.intValue() >= 11 && level2.intValue() <= 14) {
                        result = 1;
                     } else if(level1.intValue() < level2.intValue()) {
                        result = 1;
                     } else if(level1.intValue() > level2.intValue()) {
                        result = -1;
                     } else if(leader1.intValue() < leader2.intValue()) {
                        result = 1;
                     } else if(leader1.intValue() > leader2.intValue()) {
                        result = -1;
                     } else if(id1 >= id2) {
                        result = 1;
                     }
                  }
               }
            }
         }
      }

      return result;
   }
}
