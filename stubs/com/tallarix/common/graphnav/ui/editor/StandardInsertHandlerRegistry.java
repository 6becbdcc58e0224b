package com.tallarix.common.graphnav.ui.editor;

import com.tallarix.rice.graphnav.videofeededitors.VideoFeedInsertHandler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the host application's framework: the insert handlers that the host offers.
 */
public class StandardInsertHandlerRegistry {

	private static final StandardInsertHandlerRegistry DEFAULT = new StandardInsertHandlerRegistry();

	private final List<VideoFeedInsertHandler> insertHandlers = new CopyOnWriteArrayList<>();

	public static StandardInsertHandlerRegistry getDefault() {
		return DEFAULT;
	}

	public void addInsertHandler(VideoFeedInsertHandler insertHandler) {
		insertHandlers.add(insertHandler);
	}

	public List<VideoFeedInsertHandler> getInsertHandlers() {
		return insertHandlers;
	}
}
