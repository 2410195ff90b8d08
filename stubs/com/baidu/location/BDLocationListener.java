// Stand-in for the Baidu location SDK (com.baidu.location, native, not served here): the listener
// interface LocationClient hands each fix to.
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);
}
