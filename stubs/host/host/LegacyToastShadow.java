/*
 * Stand-in for a piece of the Android host under Robolectric: Android gives an app that targets
 * API 29 or lower a legacy toast whose view holds a TextView with the id android.R.id.message;
 * Robolectric's own toast keeps no view. This shadow gives the toast that view.
 */
package host;

import android.content.Context;
import android.os.Build;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

@Implements(Toast.class)
public class LegacyToastShadow extends ShadowToast {

	@Implementation
	protected static Toast makeText(Context context, CharSequence text, int duration) {
		Toast toast = ShadowToast.makeText(context, text, duration);
		if (context.getApplicationInfo().targetSdkVersion <= Build.VERSION_CODES.Q) {
			LinearLayout layout = new LinearLayout(context);
			TextView message = new TextView(context);
			message.setId(android.R.id.message);
			message.setText(text);
			layout.addView(message);
			toast.setView(layout);
		}
		return toast;
	}
}
