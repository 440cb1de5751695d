/*
 * Stand-in: the banner view the ad networks' stand-ins share. It touches no
 * network: a load answers later on the main looper, loaded when the id is
 * non-empty and failed when it is empty; a loaded banner shows "<network> ad".
 */
package standin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

public class BannerView extends TextView {
	private final String network;

	public BannerView(Context context, String network) {
		super(context);
		this.network = network;
		setOnClickListener(v -> onClicked());
	}

	public String getNetwork() {
		return network;
	}

	/** True while the banner shows a loaded ad. */
	public boolean showsAd() {
		return isShown() && getText().length() > 0;
	}

	protected void load(String id) {
		new Handler(Looper.getMainLooper()).post(() -> {
			if (id != null && id.length() > 0) {
				setText(network + " ad");
				onLoaded();
			} else {
				onFailed();
			}
		});
	}

	protected void onLoaded() {
	}

	protected void onFailed() {
	}

	protected void onClicked() {
	}
}
