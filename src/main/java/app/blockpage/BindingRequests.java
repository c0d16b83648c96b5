package app.blockpage;

import android.content.Context;
import android.content.Intent;

/**
 * What a shared binding binds to. The same listener object stands for the same binding.
 */
final class BindingRequests {

   private BindingRequests() {
   }

   interface BindingListener {
      Intent createIntent(Context context);

      int getFlags();
   }
}
