/*
 * Holds the protocol enums, LogLevel and MessageType under MC and StatusType under SC, so protocol
 * values come from fixed constants rather than loose strings.
 */
package com.quatadex.android.util;

import com.quatadex.android.QuataDexLog;

/**
 * Names shared with the server: message codes (MC) and status codes (SC).
 */
public class Protocol {

	public static class MC {

		/**
		 * Each constant keeps its matching QuataDexLog string in level.
		 */
		public enum LogLevel {
			FATAL(QuataDexLog.QuataDex_FATAL),
			ERROR(QuataDexLog.QuataDex_ERROR),
			WARNING(QuataDexLog.QuataDex_WARNING),
			INFO(QuataDexLog.QuataDex_INFO),
			VERBOSE(QuataDexLog.QuataDex_VERBOSE);

			public final String level;

			LogLevel(String level) {
				this.level = level;
			}
		}

		public enum MessageType {
			PROBLEM,
			FEEDBACK
		}
	}

	public static class SC {

		public enum StatusType {
			OK,
			INTERNAL_ERROR;

			/**
			 * An unknown or null name gives INTERNAL_ERROR.
			 */
			public static StatusType fromString(String name) {
				for (StatusType type : values()) {
					// The match is exact and case-sensitive, so "ok" gives INTERNAL_ERROR, and
					// null never matches.
					if (type.name().equals(name)) return type;
				}
				return INTERNAL_ERROR;
			}
		}
	}
}
