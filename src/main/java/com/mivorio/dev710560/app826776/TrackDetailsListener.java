/*
 * A single callback that receives the TrackInfo of one track.
 */
package com.mivorio.dev710560.app826776;

interface TrackDetailsListener {

	void onTrackDetails(TrackInfo info);

}
