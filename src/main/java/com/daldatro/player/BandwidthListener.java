package com.daldatro.player;

/**
 * Receives bandwidth samples in bits per second from either player implementation.
 */
public interface BandwidthListener {

	/**
	 * Called when new bandwidth measurement has been calculated.
	 * @param bitrate the bandwidth measurement in bits per seconds.
	 */
	void onBandwidthSample(long bitrate);

}
