/*
 * Drives server-side recognition through a DataManager behind a polling interface: PutAudio queues
 * audio, repeated AdvanceFile calls return EVENT_ codes, and a registered DataManager listener
 * stores results in fields that the Get accessors read. For file input, AdvanceFile simulates
 * endpoint detection with flags that Initialize resets and setOfflineFileInfor ends, then lets
 * DataManager's decoding and EPD status override the simulated event. setRecognizerOption writes
 * options straight into DataManager fields, and getRecognizerOption reads them back into an
 * Intent. After DestroyRecognizer releases the DataManager, methods that reach it without a null
 * check throw.
 */
package com.lge.aip.engine.speech;

import android.content.Context;
import android.content.Intent;

import com.lge.aip.engine.speech.config.Settings;
import com.lge.aip.engine.speech.util.MyLog;

import java.util.Arrays;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

class LGRec {
	protected static final String TAG = "LGRec";
	/**
	 * Built from the constructor's root path plus a language folder by SetLanguage; it is only
	 * logged here.
	 */
	private String mRootPath = "";
	/**
	 * Index into mStringLangs, so it must lie between 0 and 13.
	 */
	private int mLanguage = 0;
	/**
	 * Holds the latest final, partial or keyword result list from the listener; ASR results are
	 * kept apart in mASRResultArray.
	 */
	private String[] mResultArray = null;
	private String[] mASRResultArray = null;
	private int[] mConfArray = null;
	private double mPitch = 0.0;
	private String mGender = null;
	/**
	 * Scratch slot that AdvanceFile reuses, first for DataManager's decoding status and then for
	 * its EPD status.
	 */
	private int mDataStatus = 0;
	/**
	 * Event code built up by AdvanceFile, where later status checks overwrite earlier ones.
	 */
	private int mLGRecStatus = 0;
	/**
	 * Gain factor, replaced only by a positive value passed to setRecognizerOption.
	 */
	public  int mADJGain = 1;
	public  double mSimilarityThreadhold=0.7;
	/**
	 * False only when the last ASR NLP config that parsed had epd set to client; read through
	 * getdisableevd.
	 */
	private boolean mdisableevd = true;
	/**
	 * Flags that drive the simulated EPD sequence in AdvanceFile. mislastpcm and mfilesize come
	 * from setOfflineFileInfor, and Initialize restores all of them to these starting values.
	 */
	private boolean mislastpcm = false;
	private boolean mstartpcm= true;
	private boolean msecondpcm= false;
	private long mswitchcnt = 0;
	private long mfilesize = 0;
	/**
	 * Folder names indexed by language code, e.g. 2 selects LGR_LANG_EN_US.
	 */
	private String[] mStringLangs = {"LGR_LANG_NOT_DEFINED","LGR_LANG_KO_KR", "LGR_LANG_EN_US", "LGR_LANG_EN_UK",
			"LGR_LANG_SP_US","LGR_LANG_SP_ES", "LGR_LANG_SP_MX", "LGR_LANG_FR_CA",
			"LGR_LANG_FR_FR", "LGR_LANG_GE_DE", "LGR_LANG_IT_IT", "LGR_LANG_PO_PT",
			"LGR_LANG_PO_BR", "LGR_LANG_MA_CN"
	};

	private DataManager mDataManager;
	
	/**
	 * Event codes returned by AdvanceFile. The numbers are not contiguous: EVENT_EPD_END is 20,
	 * and the connection events are 98 and 99.
	 */
	public static final int EVENT_INVALID = 0;
	public static final int EVENT_NEED_MORE_AUDIO = 1;
	public static final int EVENT_START_OF_VOICING = 2;
	public static final int EVENT_FINDING_END_OF_VOICING = 3;
	public static final int EVENT_END_OF_VOICING = 4;
	public static final int EVENT_EPD_END = 20; 
	public static final int EVENT_TOO_LONG_SPEECH = 5; 
	public static final int EVENT_STATUS_NOT_END_OF_VOICING = 6; 
	public static final int EVENT_INITTIMEOUT = 7; 
	public static final int EVENT_MAXTIMEOUT = 8; 
	public static final int EVENT_INCOMPLETE = 9; 
	public static final int EVENT_RECOGNITION_PARTIAL_RESULT = 10; 
	public static final int EVENT_RECOGNITION_RESULT = 11; 
	public static final int EVENT_START_OF_UTTERANCE_TIMEOUT = 12; 
	public static final int EVENT_RECOGNITION_TIMEOUT = 13;
	public static final int EVENT_REJECTED = 15;
	public static final int EVENT_WAITING_RESULT = 16;
	public static final int EVENT_RECOGNITION_ASR_RESULT = 17;
	public static final int EVENT_RECOGNITION_KEYWORD_RESULT = 18;
	
	public static final int EVENT_CONNECTION_CLOSED_BY_TIMEOUT = 98;
	public static final int EVENT_CONNECTION_CLOSED_BY_AUTH = 99;
	
	
	private native static String LGRLibraryVersion();
	
	private native long LGRCreate(int sampleRate, int debug);
	private native void LGRInitialize(long handle);
	private native void LGRSetParam(long handle,int a_enable, int value);
	private native void LGRStart(long handle);
	private native int LGRAdvance(long handle);
	private native int[] LGRgetData(long handle);
	private native void LGRPutAudio(long handle, byte[] pcm_data, int offset, int length, boolean is_last);
	private native void LGRStop(long handle);
	private native void LGRDestroy(long handle);
	
	/**
	 * Names codes for logging. Codes without a case, such as 5 to 8 or 98, come back as EVENT_
	 * followed by the number, e.g. EVENT_98.
	 */
	public static String eventToString(int e){
		switch (e) {
		case EVENT_NEED_MORE_AUDIO:   
			return "EVENT_NEED_MORE_AUDIO";
		case EVENT_START_OF_VOICING:  
			return "EVENT_START_OF_VOICING";
		case EVENT_FINDING_END_OF_VOICING: 
			return "EVENT_FINDING_END_OF_VOICING";
		case EVENT_END_OF_VOICING: 
			return "EVENT_END_OF_VOICING";
		case EVENT_INVALID:
			return "EVENT_INVALID";
		case EVENT_EPD_END:
			return "EVENT_EPD_END";
		case EVENT_INCOMPLETE:
			return "EVENT_INCOMPLETE";
		case EVENT_RECOGNITION_PARTIAL_RESULT:
			return "EVENT_RECOGNITION_PARTIAL_RESULT";
		case EVENT_RECOGNITION_RESULT:
			return "EVENT_RECOGNITION_RESULT";
		case EVENT_WAITING_RESULT:
			return "EVENT_WAITING_RESULT";
		case EVENT_START_OF_UTTERANCE_TIMEOUT:
			return "EVENT_START_OF_UTTERANCE_TIMEOUT";
		case EVENT_RECOGNITION_TIMEOUT:
			return "EVENT_RECOGNITION_TIMEOUT";
		case EVENT_REJECTED:
			return "EVENT_REJECTED";
		case EVENT_RECOGNITION_ASR_RESULT:
			return "EVENT_RECOGNITION_ASR_RESULT";
		case EVENT_RECOGNITION_KEYWORD_RESULT:
			return "EVENT_RECOGNITION_KEYWORD_RESULT";
		default:
			return "EVENT_"+e;
		}
	}
	

	/**
	 * Appends a separator and the language folder to mRootPath, e.g. root /data with language 2
	 * gives /data/LGR_LANG_EN_US. A language outside the table throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public void SetLanguage(){
		// should be enum list
		mRootPath = mRootPath + '/' + mStringLangs[mLanguage] ;
	}

	public String getmStringLangs(){
		return mStringLangs[mLanguage] ;
	}

	/**
	 * Computes the language path first, then creates the DataManager and registers the listener so
	 * that results reach the fields of this class. No native handle is created here.
	 */
	public LGRec(String rootpath, int language, Context context){


		MyLog.d(TAG,"Creating LGREC...");

		mRootPath = rootpath;
		mLanguage = language;
		MyLog.d(TAG,"Call SetLanguage");
		SetLanguage();
		MyLog.d(TAG,"Call LGRCreate()");
		MyLog.d(TAG,"mRootPath ..."+mRootPath);
		mDataManager = new DataManager(context);
		mDataManager.setEventListener(mDataManagerEventListener);
	}


	public String getServerIP() {
		// Reads a static field of DataManagerApp rather than asking this instance's DataManager.
		return DataManagerApp.VR_IP;
	}

	public String getServiceID() {
		return mDataManager.getServcieID();
	}

	public String getResponseMode(){
		return mDataManager.mResponseMode;
	}

	public String LibraryVersion() {
		return LGRLibraryVersion();
	}

	public void SetGrammar(String jsfFileName) {
	}

	public void ResetLexicon(String listTag) {
	}

	public void AddWordToLexicon(String listTag, String word) {
	}

	public void RemoveWordFromLexicon(String listTag, String word) {
	}

	public void StoreBinData() {
	}

	public void ResetBinData() {
	}

	/**
	 * Puts the simulation back at its first step, so the next AdvanceFile reports NEED_MORE_AUDIO,
	 * and resets the DataManager if one exists.
	 */
	public void Initialize() {
		mislastpcm = false;
		mstartpcm = true;
		msecondpcm = false;
		mswitchcnt = 0;
		mfilesize = 0;
		mLGRecStatus = 0;
		
		if(mDataManager != null) {
			mDataManager.initialize();
		}
	}

	/**
	 * Dereferences mDataManager without a check, so it must not be called after DestroyRecognizer.
	 */
	public void Start() {
		mDataManager.sendRequest(); 
	}

	public void setContactData(Context context) {
		if(mDataManager != null)
			mDataManager.setContactData(context);
	}
	
	public void setAdditionalData() {
		if(mDataManager != null)
			mDataManager.setAdditionalData();
	}
	
	public void SendUserData(){
		if(mDataManager != null)
			mDataManager.sendUserData();
	}

	public void setServerIP(String serverIP) {
		MyLog.d(TAG, "++++ LGRec, setServerIP()");
		mDataManager.setServerIP(serverIP);
		MyLog.d(TAG, "---- LGRec, setServerIP()");
	}

	public void setServerPort(String serverPort) {
		MyLog.d(TAG, "++++ LGRec, setServerPort()");
		mDataManager.setServerPort(serverPort);
		MyLog.d(TAG, "---- LGRec, setServerPort()");
	}

	public void setServerMode(String serverMode) {
		MyLog.d(TAG, "++++ LGRec, setServerMode()");
		MyLog.d(TAG, "---- LGRec, setServerMode()");
	}

	/**
	 * Marks file input as finished. Once lastpcm is true, the next AdvanceFile reports
	 * END_OF_VOICING with an end point of half of totallen.
	 */
	public void setOfflineFileInfor(boolean lastpcm, long totallen) {
		MyLog.e(TAG, "[setOfflineFileInfor] set epd point!!("+totallen+")");
		mislastpcm		= lastpcm;
		mfilesize	= totallen;
	}
	
	/**
	 * Called once per polling step and returns an EVENT_ code. If the service is not available, it
	 * returns EVENT_CONNECTION_CLOSED_BY_AUTH before touching any state. Otherwise it picks a
	 * simulated event and acts on it. Then DataManager's decoding status, and finally its EPD
	 * status, may replace that event, so the last matching check decides the value returned.
	 */
	public int  AdvanceFile() {
		// Slot 1 carries the start point and slot 2 the end point handed to setEpdInfo; slot 0
		// stays zero.
		int[] epdInfo = new int[3];

		if (!mDataManager.isAvailable()) {
			MyLog.d(TAG,"isAvailable false!!!!!!!!!");
			return EVENT_CONNECTION_CLOSED_BY_AUTH;
		}

		if (mDataManager.isReady()) {
		}

		// simulate the EPD sequence for file input
		if(!mislastpcm) {
			// Trace after Initialize: call 1 gives NEED_MORE_AUDIO and call 2 gives
			// START_OF_VOICING. After that mswitchcnt alternates, so calls 3, 4 and 5 give
			// NEED_MORE_AUDIO, FINDING_END_OF_VOICING and NEED_MORE_AUDIO.
			if(mstartpcm){	
				mLGRecStatus = EVENT_NEED_MORE_AUDIO;
				mstartpcm = false;
				msecondpcm= true;
			}else if(msecondpcm){
				mLGRecStatus = EVENT_START_OF_VOICING;
				epdInfo[1] = 0;
				mstartpcm = false;
				msecondpcm= false;
			}else{
				mswitchcnt++;
				if((mswitchcnt % 2) == 0) {
					mLGRecStatus = EVENT_FINDING_END_OF_VOICING;
				}else {
					mLGRecStatus = EVENT_NEED_MORE_AUDIO;
				}
			}
		} else {
			mLGRecStatus = EVENT_END_OF_VOICING;
			// The cast applies before the division, so a totallen of 32000 gives an end point of
			// 16000.
			epdInfo[2] = (int)mfilesize/2 ;
		}


		switch (mLGRecStatus) {
		case EVENT_START_OF_VOICING:
			// Hands over start point 0 with count 2 and lets DataManager begin work. The event
			// then becomes NEED_MORE_AUDIO, so START_OF_VOICING reaches the caller only through
			// the EPD status check below.
			mDataManager.setEpdInfo(epdInfo, 2);
			mDataManager.startWork();
			mLGRecStatus = EVENT_NEED_MORE_AUDIO;
			break;

		case EVENT_END_OF_VOICING:
			MyLog.d(TAG, "LGRAdvance(), EVENT_END_OF_VOICING");

			mDataManager.setEpdInfo(epdInfo, 3);

			// If the audio end flag is not yet set, this call sets it and END_OF_VOICING is
			// returned. A later call, or the first one if sendEOF already set the flag, returns
			// EVENT_EPD_END instead.
			if(mDataManager.isAudioEnd()) {
				mLGRecStatus = EVENT_EPD_END;
			} else {
                              mDataManager.setAudioEnd(true);
			}
			break;

		default:
			break;
		}

		mDataStatus = mDataManager.getStatus();

		// A finished decode turns the event into EVENT_RECOGNITION_RESULT unless a later check
		// replaces it.
		if(mDataStatus == DataManager.DECODING_DONE) {
			MyLog.d(TAG, "LGRAdvance(), DataManager.DECODING_DONE");

			mLGRecStatus = EVENT_RECOGNITION_RESULT;
		}


		if (mDataStatus == DataManager.DECODING) {
			mLGRecStatus = EVENT_RECOGNITION_PARTIAL_RESULT;
		} else if (mDataStatus == DataManager.CONNECTION_CLOSED) {
			MyLog.d(TAG, "LGRAdvance(), DataManager.CONEECTION_CLOSE");
			// A closed connection also sets the audio end flag, as sendEOF does.
			mLGRecStatus = EVENT_CONNECTION_CLOSED_BY_TIMEOUT;
			mDataManager.setAudioEnd(true);
		} else if (mDataStatus == DataManager.SEND_END) {
			mLGRecStatus = EVENT_WAITING_RESULT;
		} 
		
		// Each EPD status is cleared to 0 after it is read, so it is reported once each time
		// DataManager sets it.
		mDataStatus = mDataManager.getEPDStatus();

		if(mDataStatus == DataManager.START_OF_VOICING) {
			MyLog.d(TAG, "LGRAdvanceFile(), DataManager.START_OF_VOICING");
			mLGRecStatus = EVENT_START_OF_VOICING;
			mDataManager.setEPDStatus(0);
		} else if(mDataStatus == DataManager.END_OF_VOICING) {
			MyLog.d(TAG, "LGRAdvanceFile(), DataManager.END_OF_VOICING");
			mLGRecStatus = EVENT_END_OF_VOICING;
			mDataManager.setEPDStatus(0);
		} else if(mDataStatus == DataManager.DECODING_ASR) {
			MyLog.d(TAG, "LGRAdvanceFile(), DataManager.DECODING_ASR");
			mLGRecStatus = EVENT_RECOGNITION_ASR_RESULT;
			mDataManager.setEPDStatus(0);
		} else if(mDataStatus == DataManager.DECODING_KEYWORD) {
			MyLog.d(TAG, "LGRAdvanceFile(), DataManager.DECODING_KEYWORD");
			mLGRecStatus = EVENT_RECOGNITION_KEYWORD_RESULT;
			mDataManager.setEPDStatus(0);
		}
		
		return mLGRecStatus;
	}

	/**
	 * Any exception from DataManager is printed and reported as false, as is a missing
	 * DataManager.
	 */
	public boolean setInputDataRequest() {
		if(mDataManager != null) {
			try {
				return mDataManager.setInputDataRequest();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return false;
	}
	
	/**
	 * Returns null once the DataManager has been released.
	 */
	public String setInputDataResponse() {
		if(mDataManager != null) {
			return mDataManager.setInputDataResponse();
		}

		return null;
	}
	
	public String GetReceivedData() {
		return mDataManager.GetReceivedData();
	}

	
	/**
	 * The final chunk is not queued. The end of audio is signalled through sendEOF or
	 * setOfflineFileInfor. Only length bytes from offset are queued.
	 */
	public void PutAudio(byte[] pcm_data, int offset, int length, boolean is_last) {
		// copyOfRange hands DataManager its own array, so the caller may reuse pcm_data after this
		// returns.
		if (!is_last){
			mDataManager.putDataToPcmBuffer(Arrays.copyOfRange(pcm_data, offset, offset + length));
		}
	}

	/**
	 * Always reports one result, whatever the result arrays hold.
	 */
	public int GetNumberOfResults() {
		return 1;
	}

	/**
	 * The callbacks only store values; AdvanceFile signals through its events when something is
	 * ready. Final, partial and keyword results all share mResultArray, so GetResult reads
	 * whichever arrived last, while ASR results go to mASRResultArray. Each callback logs
	 * resultArray[0], so it expects a non-empty array.
	 */
	DataManager.DataManagerEventListener mDataManagerEventListener = 
			new DataManager.DataManagerEventListener() {

		@Override
		public void onResult(String[] resultArray, int[] confArray, double pitch, String gender, int error) {
			MyLog.d(TAG, "LGRec onResults callback...result:"+resultArray[0]);
			mResultArray =resultArray;
			mConfArray= confArray;
			mPitch =pitch;
			mGender= gender;
		}		 
		@Override
		public void onPartialResult(String[] resultArray, int error) {
			MyLog.d(TAG, "LGRec onPartialResults callback...result:"+resultArray[0]);
			mResultArray =resultArray;
		}
		@Override
		public void onAsrResult(String[] resultArray, int error) {
			MyLog.d(TAG, "LGRec onAsrResult callback...result:"+resultArray[0]);
			mASRResultArray =resultArray;
		}
		@Override
		public void onKeywordResult(String[] resultArray, int error) {
			MyLog.d(TAG, "LGRec onKeywordResult callback...result:"+resultArray[0]);
			mResultArray =resultArray;
		}



	};


	/**
	 * Returns an empty string when no ASR result has arrived or nbest is past the end, e.g. nbest
	 * 1 on a single-entry array.
	 */
	public  String GetASRResult(int nbest){
		if(mASRResultArray == null || nbest >= mASRResultArray.length) return "";
		else
			return mASRResultArray[nbest];

	}
	public  String GetResult(int nbest){
		if(mResultArray == null || nbest >= mResultArray.length) return "";
		else
			return mResultArray[nbest];
	}

	/**
	 * -1 marks a missing confidence: either no final result has arrived yet or num is past the
	 * end.
	 */
	public int GetConf(int num){
		if(mConfArray == null || num >= mConfArray.length) return -1; 
		else
			return mConfArray[num];
	}

	public double GetPitch() {
		return mPitch;
	}

	public String GetGender() {
		if(mGender!=null) return mGender; 
		else
			return "";
	}

	public void GetAnalysis() {
	}

	public void Stop() {
	}

	/**
	 * Destroys and drops the DataManager. Afterwards the null-checked methods return their
	 * defaults, while Start, AdvanceFile and other unchecked calls throw NullPointerException.
	 */
	public void DestroyRecognizer() {
		mDataManager.destroy();
		mDataManager = null;
		mResultArray = null;
		MyLog.d(TAG, "LGRDestroy is called !");
	}

    public void onSocketClose() {
        mDataManager.onSocketClose();
    }
	
	/**
	 * Only flags the audio end. AdvanceFile turns this into EVENT_EPD_END on its first
	 * END_OF_VOICING step.
	 */
	public void sendEOF() {
		mDataManager.setAudioEnd(true);
		MyLog.d(TAG, "sendEOF is called !");
	}


	public boolean getdisableevd(){
		return mdisableevd;
	}

	/**
	 * Null strings and non-positive numbers keep the current setting, so callers can change one
	 * option at a time.
	 */
	public void setRecognizerOption(  String locale,
			String recognitionMode,
			String responseMode,
			String appName,
			String customKey,
			String additionalData,
			int maxPauseMsec,
			int ADJGain,
			String similarityThreadhold,
			String nlpConfigAsr, 
			String nlpConfigNlp, 
			String nlpConfigSyn
			)	{

		if(locale != null) {
			mDataManager.mLocale = locale;
		}

		if(recognitionMode != null) {
			mDataManager.mRecognitionMode = recognitionMode;
		}

		if(responseMode != null) {
			mDataManager.mResponseMode = responseMode;
		}

		if(appName != null) {
			mDataManager.mAppName = appName;
		}

		if(customKey != null) {
			mDataManager.mCustomKey = customKey;
		}		

		if(additionalData != null) {
			mDataManager.mAdditionalData = additionalData;
		}
		
		// The NLP configs are forwarded as a group whenever any one is given, so null ones are
		// passed along with the rest.
		if(nlpConfigAsr != null || nlpConfigNlp != null || nlpConfigSyn != null) {
			mDataManager.setNLPConfig(nlpConfigAsr, nlpConfigNlp, nlpConfigSyn);
		}		

		// Only an epd value equal to client enables client-side EPD. A config that fails to parse
		// leaves mdisableevd as it was.
		if(nlpConfigAsr != null) {
			try {
				JSONParser parser = new JSONParser();
				Object obj = parser.parse(nlpConfigAsr);
				JSONObject jsonObject = (JSONObject) obj;
				if("client".equals(jsonObject.get("epd"))) {
					mdisableevd = false;
				} else {
					mdisableevd = true;
				}

				MyLog.d(TAG, "mdisableevd" +mdisableevd);


			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		if(maxPauseMsec > 0) {
			mDataManager.mMaxPauseMsec = maxPauseMsec;
		}
		if(ADJGain > 0 ) {
			mADJGain = ADJGain;
		}

		if(similarityThreadhold != null) {

			Double tmpSimilarityThreadhold = null;
			try {
				tmpSimilarityThreadhold = Double.valueOf(similarityThreadhold);

			} catch (NumberFormatException e) {
				// An unparsable string becomes -1, so it fails the range check like any value
				// outside 0 to 1. For example, 0.85 is stored, while 1.5 or abc is ignored.
				tmpSimilarityThreadhold = -1d;
			}

			if(tmpSimilarityThreadhold>= 0.0d&&tmpSimilarityThreadhold<=1.0d) {	
				mDataManager.mSimilarityThreshold =tmpSimilarityThreadhold.doubleValue();
			}
		}
	}

	/**
	 * Copies the current DataManager settings into a new Intent under Settings keys, with the
	 * similarity threshold stored as a double extra. Contact data is only logged, not put in the
	 * Intent.
	 */
	public Intent getRecognizerOption() {

		Intent settings= new Intent();
		settings.putExtra(Settings.EXTRA_STRING_LOCALE, mDataManager.mLocale);
		settings.putExtra(Settings.EXTRA_STRING_RECOGNITION_MODE, mDataManager.mRecognitionMode);
		settings.putExtra(Settings.EXTRA_STRING_RESPONSE_MODE, mDataManager.mResponseMode);
		settings.putExtra(Settings.EXTRA_STRING_APP_NAME, mDataManager.mAppName);
		settings.putExtra(Settings.EXTRA_STRING_CUSTOM_KEY, mDataManager.mCustomKey);
		settings.putExtra(Settings.EXTRA_STRING_USER_DATA, mDataManager.mAdditionalData);
		settings.putExtra(Settings.EXTRA_INTEGER_MAX_PAUSE_MSEC, mDataManager.mMaxPauseMsec);
		settings.putExtra(Settings.EXTRA_STRING_SIMILARITY_THRESHOLD, mDataManager.mSimilarityThreshold);	

		MyLog.d(TAG, "LGRec.getRecognizerOption() locale:"+mDataManager.mLocale);
		MyLog.d(TAG, "LGRec.getRecognizerOption() recognitionMode:"+mDataManager.mRecognitionMode);
		MyLog.d(TAG, "LGRec.getRecognizerOption() responseMode:"+mDataManager.mResponseMode);
		MyLog.d(TAG, "LGRec.getRecognizerOption() appName:"+mDataManager.mAppName);
		MyLog.d(TAG, "LGRec.getRecognizerOption() customKey:"+mDataManager.mCustomKey);
		MyLog.d(TAG, "LGRec.getRecognizerOption() contactData:"+mDataManager.mContactData);
		MyLog.d(TAG, "LGRec.getRecognizerOption() additionalData:"+mDataManager.mAdditionalData);
		MyLog.d(TAG, "LGRec.getRecognizerOption() maxPause:"+mDataManager.mMaxPauseMsec);
		MyLog.d(TAG, "LGRec.getRecognizerOption() similityThreadhold:"+mDataManager.mSimilarityThreshold);

		return settings;
	}
    
    /**
     * Does nothing once the DataManager has been released.
     */
    public void setEncryptionKey(String encKey) {
    	if(mDataManager == null)
    		return;
    	
    	mDataManager.setEncryptionKey(encKey);
    }   
}
