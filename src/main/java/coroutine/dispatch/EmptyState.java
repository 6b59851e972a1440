package coroutine.dispatch;

import kotlinx.coroutines.Incomplete;
import kotlinx.coroutines.NodeList;

/**
 * A state with no node list, so getList always returns null. The flag alone decides whether
 * toString prints "Active" or "New".
 */
public final class EmptyState implements Incomplete {
   public final boolean isActive;

   public EmptyState(boolean isActive) {
      this.isActive = isActive;
   }

   @Override
   public NodeList getList() {
      return null;
   }

   @Override
   public boolean isActive() {
      return this.isActive;
   }

   @Override
   public String toString() {
      StringBuilder builder = new StringBuilder("Empty{");
      String state;
      if(this.isActive()) {
         state = "Active";
      } else {
         state = "New";
      }

      builder.append(state);
      builder.append('}');
      return builder.toString();
   }
}
