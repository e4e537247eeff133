/*
 * Maps the integer error codes used by the recognition service and by the client itself to enum
 * constants. Each constant carries its numeric code and a description string. Callers turn a
 * received code into a constant through the static lookup, then read the number or text back
 * through the two getters.
 */
package com.lge.aip.engine.speech;

public final class LGASRErrors {
	
	/* client-defined errors */
	public static enum eLGASRError {

		/* FOR client */
		UNDEFINED								(-1,	"UNDEFINED"),
		/**
		 * Negative codes are client-only markers. The lookup below has no case for -1 or -2, so
		 * both fall through to UNDEFINED by the default branch.
		 */
		IGNORABLE_ERROR							(-2,	"IGNORABLE_ERROR"),
		CLIENT_RUNTIME_ERROR                    (96,    "CLIENT_RUNTIME_ERROR"),
		CLIENT_CONNECTION_FAILED                (97,    "CLIENT_CONNECTION_FAILED"),
		/**
		 * The description drops the CLIENT_ prefix, so the text is not always equal to name(). The
		 * speex, rejected and notify entries below also differ from their constant names.
		 */
		CLIENT_CONNECTION_CLOSED_BY_TIMEOUT		(98,	"CONNECTION_CLOSED_BY_TIMEOUT"),
		
		/* SERVER API ERROR */
		SERVER_ERROR_NONE							(0,		"SERVER_ERROR_NONE"),
		SERVER_ERROR_AUTH							(1000,	"SERVER_ERROR_AUTH"),
		SERVER_ERROR_INVALID_PARAMETER				(1001,	"SERVER_ERROR_INVALID_PARAMETER"),
		SERVER_ERROR_TOO_MANY_REQUESTS				(1002,	"SERVER_ERROR_TOO_MANY_REQUESTS"),
		SERVER_ERROR_EXCESS_QUOTA					(1003,	"SERVER_ERROR_EXCESS_QUOTA"),
		SERVER_ERROR_CRYPT							(1004,	"SERVER_ERROR_CRYPT"),
		SERVER_ERROR_USERDICT_EMPTY					(1005,	"SERVER_ERROR_USERDICT_EMPTY"),

		/* SERVER ENGINE ERROR */
		SERVER_ERROR_NO_AVAILABLE_ENGINE			(1100,	"SERVER_ERROR_NO_AVAILABLE_ENGINE"),
		SERVER_ERROR_UNSUPPORT_SERVICE				(1101,	"SERVER_ERROR_UNSUPPORT_SERVICE"),
		SERVER_ERROR_ENGINE_CONNECT_FAIL			(1102,	"SERVER_ERROR_ENGINE_CONNECT_FAIL"),
		SERVER_ERROR_RECOGNITION_TIMEOUT			(1103,	"SERVER_ERROR_RECOGNITION_TIMEOUT"),
		SERVER_ERROR_NO_AUDIO_RECVED				(1104,	"SERVER_ERROR_NO_AUDIO_RECVED"),
		SERVER_ERROR_NOT_ENOUGH_AUDIO				(1105,	"SERVER_ERROR_NOT_ENOUGH_AUDIO"),
		SERVER_ERROR_SPEEX_DECODE_ERROR				(1106,	"SERVER_ERROR_SPEEX_DECODE"),
		SERVER_ERROR_DISCONNECTED					(1107,	"SERVER_ERROR_DISCONNECTED"),
		SERVER_ERROR_EMPTY_RESULT					(1108,	"SERVER_ERROR_EMPTY_RESULT"),
		SERVER_ERROR_RUNTIME_EXCEPTION				(1111,	"SERVER_ERROR_RUNTIME_EXCEPTION"),
		SERVER_ERROR_REJECTED_BY_USERDICT			(1112,	"SERVER_ERROR_REJECTED"),
		SERVER_ERROR_MSG_HEADER_PARSE				(1113,	"SERVER_ERROR_MSG_HEADER_PARSE"),

        /**
         * Code 1007 lies in the API range by number but is declared last. Its description is the
         * short NOTIFY_ENABLE.
         */
        SERVER_ERROR_MSG_NOTIFY_ENABLE              (1007,  "NOTIFY_ENABLE");

		private final int errorCode;
		private final String description;

		private eLGASRError(int errorCode, String description) {
			this.errorCode = errorCode;
			this.description = description;
		}

		public int getErrorCode() {
			return errorCode;
		}

		public String getErrorDescription() {
			return description;
		}

		/**
		 * Resolves a code with an explicit switch rather than by scanning values(), so a new
		 * constant needs its own case here or it comes back as UNDEFINED. For example, 1104
		 * returns SERVER_ERROR_NO_AUDIO_RECVED, while 1006 returns UNDEFINED.
		 */
		public static eLGASRError getLGASRErrorByCode(int errorCode) {
			switch (errorCode) {
			case 96:
				return CLIENT_RUNTIME_ERROR;	
			case 97:
				return CLIENT_CONNECTION_FAILED;
			case 98:
				return CLIENT_CONNECTION_CLOSED_BY_TIMEOUT;
			
			case 0:
				return SERVER_ERROR_NONE;
			case 1000:
				return SERVER_ERROR_AUTH;
			case 1001:
				return SERVER_ERROR_INVALID_PARAMETER;
			case 1002:
				return SERVER_ERROR_TOO_MANY_REQUESTS;
			case 1003:
				return SERVER_ERROR_EXCESS_QUOTA;
			case 1004:
				return SERVER_ERROR_CRYPT;
			case 1005:
				return SERVER_ERROR_USERDICT_EMPTY;
			case 1100:
				return SERVER_ERROR_NO_AVAILABLE_ENGINE;
			case 1101:
				return SERVER_ERROR_UNSUPPORT_SERVICE;
			case 1102:
				return SERVER_ERROR_ENGINE_CONNECT_FAIL;
			case 1103:
				return SERVER_ERROR_RECOGNITION_TIMEOUT;
			case 1104:
				return SERVER_ERROR_NO_AUDIO_RECVED;
			case 1105:
				return SERVER_ERROR_NOT_ENOUGH_AUDIO;
			case 1106:
				return SERVER_ERROR_SPEEX_DECODE_ERROR;
			case 1107:
				return SERVER_ERROR_DISCONNECTED;
			case 1108:
				return SERVER_ERROR_EMPTY_RESULT;
			case 1111:
				return SERVER_ERROR_RUNTIME_EXCEPTION;
			case 1112:
				return SERVER_ERROR_REJECTED_BY_USERDICT;
			case 1113:
				return SERVER_ERROR_MSG_HEADER_PARSE;
            case 1007:
                return SERVER_ERROR_MSG_NOTIFY_ENABLE;

			default:
				return UNDEFINED;
			}
		}
	}
}
