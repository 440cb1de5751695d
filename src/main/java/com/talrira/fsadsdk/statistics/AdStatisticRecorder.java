/*
 * One static instance keeps impression and click counts per network in two sorted maps, guarded by
 * its own lock. sendStatistics copies the counts under that lock, builds a JSON body and POSTs it
 * on a new thread. On a 200 answer it subtracts exactly the amounts sent, so counts recorded while
 * the request was in flight stay for the next send. The sending flag allows one request at a time,
 * and sendStatistics returns at once until init has set the manager.
 */
package com.talrira.fsadsdk.statistics;

import com.talrira.fsadsdk.advertising.AdManager;
import com.talrira.fsadsdk.advertising.utils.AdUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.simple.JSONObject;

/**
 * Counts banner impressions and clicks per network and sends them to the
 * SDK's service; what was sent is cleared once the service answers 200.
 */
public class AdStatisticRecorder {
	/**
	 * Created eagerly, so instance() never returns null, even before init.
	 */
	private static final AdStatisticRecorder recorder = new AdStatisticRecorder();

	private AdManager adManager = null;
	private String packageName = null;
	private final Map<String, Integer> impressions = new TreeMap<String, Integer>();
	private final Map<String, Integer> clicks = new TreeMap<String, Integer>();
	/** One send at a time, so that counts are not sent twice. */
	private boolean sending = false;

	public static void init(AdManager adManager, String packageName) {
		recorder.adManager = adManager;
		recorder.packageName = packageName;
	}

	public static AdStatisticRecorder instance() {
		return recorder;
	}

	public synchronized void recordImpression(String network) {
		add(impressions, network, 1);
	}

	public synchronized void recordClick(String network) {
		add(clicks, network, 1);
	}

	/**
	 * An entry that reaches 0 is removed rather than kept. For example, 5 recorded, then 5 sent
	 * and subtracted, leaves no key, so the emptiness check sees nothing to send.
	 */
	private static void add(Map<String, Integer> counters, String network, int count) {
		Integer current = counters.get(network);
		int sum = (current == null ? 0 : current) + count;
		if (sum == 0) {
			counters.remove(network);
		} else {
			counters.put(network, sum);
		}
	}

	public synchronized void clearCounters() {
		impressions.clear();
		clicks.clear();
	}

	@Override
	public synchronized String toString() {
		return "impressions " + impressions + ", clicks " + clicks;
	}

	/**
	 * POSTs the package name and counts to {baseAddress}api/statistics off the
	 * main thread.
	 */
	@SuppressWarnings("unchecked")
	public void sendStatistics() {
		final Map<String, Integer> sentImpressions;
		final Map<String, Integer> sentClicks;
		synchronized (this) {
			// Returns without sending while a send is in progress, before init has set a manager,
			// or when both maps are empty.
			if (sending || adManager == null || (impressions.isEmpty() && clicks.isEmpty())) {
				return;
			}
			sending = true;
			// Snapshots taken under the lock are what gets sent and later subtracted, while
			// recording continues on the live maps.
			sentImpressions = new HashMap<String, Integer>(impressions);
			sentClicks = new HashMap<String, Integer>(clicks);
		}
		final JSONObject json = new JSONObject();
		json.put("package_name", packageName);
		json.put("impressions", new JSONObject(sentImpressions));
		json.put("clicks", new JSONObject(sentClicks));
		final String address = adManager.getBaseAddress() + "api/statistics";

		new Thread(new Runnable() {
			public void run() {
				try {
					HttpPost postRequest = new HttpPost(address);
					postRequest.addHeader("content-type", "application/json");
					postRequest.setEntity(new StringEntity(json.toJSONString()));
					HttpResponse response = new DefaultHttpClient().execute(postRequest);
					AdUtils.log("Statistics response code is " + response.getStatusLine().getStatusCode());
					if (response.getStatusLine().getStatusCode() == 200) {
						// Example: 5 impressions are sent and 2 more are recorded during the
						// request; subtracting the sent 5 from 7 leaves 2.
						subtract(sentImpressions, sentClicks);
					}
				} catch (Exception e) {
					AdUtils.log("Could not send statistics: " + e.getMessage());
				}
				// Cleared after any outcome, including an exception or a non-200 answer, in which
				// case the counts stay in place for a later send.
				synchronized (AdStatisticRecorder.this) {
					sending = false;
				}
			}
		}).start();
	}

	/**
	 * Synchronized because it runs on the sending thread while recordImpression and recordClick
	 * may run on other threads.
	 */
	private synchronized void subtract(Map<String, Integer> sentImpressions, Map<String, Integer> sentClicks) {
		for (Map.Entry<String, Integer> sent : sentImpressions.entrySet()) {
			add(impressions, sent.getKey(), -sent.getValue());
		}
		for (Map.Entry<String, Integer> sent : sentClicks.entrySet()) {
			add(clicks, sent.getKey(), -sent.getValue());
		}
	}
}
