// Stand-in for onekeyshare's ShareContentCustomizeCallback: lets the app adjust the content per platform before sharing.
package cn.sharesdk.onekeyshare.theme;

import cn.sharesdk.framework.Platform;

public interface ShareContentCustomizeCallback {
	void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
