/*
 * Declares the calls that begin and end intercom, which report through listeners, and exposes the
 * current TalkState.
 */
package com.nordaren.core.sysInterface;

/**
 * 对讲.
 */
public interface IXmTalkManager {
	enum TalkState {
		NoOpen, Opening, Opened, Closing
	}

	TalkState getCurState();

	boolean xmBeginTalk(OnXmBeginTalkListener listener, OnXmTalkVolumListener volumListener);

	boolean xmEndTalk(OnXmEndTalkListener listener);
}
