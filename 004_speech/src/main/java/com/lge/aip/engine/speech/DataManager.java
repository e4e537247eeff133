/*
 * Streams recorded audio to a speech server over one TCP socket and turns the server's framed
 * replies into listener callbacks. Audio enters a byte ring buffer through putDataToPcmBuffer, and
 * endpoint offsets from setEpdInfo bound what getDataFromPcmBuffer hands out. A sender thread
 * started by startWork wraps chunks of that buffer into PCM frames until the audio-end flag is
 * raised, then drains the rest and sends an end-of-data frame. A receiver thread reads frames of
 * length, opcode and crypto byte, acknowledges some of them, and decodes result payloads for
 * DataManagerEventListener. initialize opens the socket that every send and read needs, and
 * onSocketClose closes it and joins both threads. While encrypt is 1, outgoing text and audio pass
 * through AES256Cipher with EncKey and then Base64, and incoming fields are decoded whenever a
 * frame's crypto byte is 1.
 */
package com.lge.aip.engine.speech;

import android.content.Context;
import android.util.Base64;

import com.google.gson.Gson;
import com.lge.aip.engine.speech.config.asr_config;
import com.lge.aip.engine.speech.config.syn_config;
import com.lge.aip.engine.speech.util.MyDevice;
import com.lge.aip.engine.speech.util.MyLog;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.net.SocketException;
import java.util.Iterator;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * One instance carries one socket session: the audio positions, status codes, flags and stream
 * references are plain fields that the caller's thread and the sender and receiver threads from
 * startWork all read and write.
 */
class DataManager {

	private String TAG = "DataManager";

	private String mServcieID;

	/**
	 * Raised by setAudioEnd, by the receiver on an end-of-voicing frame, and by the sender once a
	 * final result has arrived; once it is true, the next sendPCM pass drains the buffer and sends
	 * the end-of-data frame.
	 */
	private boolean mPcmStop = false;
	/**
	 * Set only by the receiver on OP_EPD_END; from then on sendPCM returns at once, so neither the
	 * remaining audio nor the end-of-data frame is sent after the server has reported the end of
	 * voicing.
	 */
	private boolean receivedEpdEnd = false;
	private boolean mCodecStop = false;
	private int packet_size = DataManagerApp.PCM_PACKET_SIZE;

	/**
	 * Message type written into the request header by sendRequestLGEASR and sendRequestLGEVR;
	 * setInputDataRequest overwrites it and nothing here restores it, so a later sendRequest on
	 * the same instance sends that type instead.
	 */
	private int mMessage_type = DataManagerApp.REQUEST_LGE_ASR;
	/**
	 * Sent as the second flag byte by sendRequestLGEVR, and when it is 1 getResult reads a second
	 * result group; no code here changes it from 0.
	 */
	private int mWith_SR = 0;
	/**
	 * Size of every full audio frame taken from the ring buffer and the block size used by
	 * readPayload; during the drain in sendPCM, a chunk shorter than this marks the last piece.
	 */
	public static final int PCM_CHUNK_SIZE = 1024;
	/**
	 * Capacity of the audio ring buffer; the read and write positions are always kept modulo this
	 * value.
	 */
	public static final int PCM_BUFFER_SIZE = 1638400;
	private byte[] mPcmBuffer = new byte[PCM_BUFFER_SIZE];
	private static boolean SAVE_RAW_DATA_BUFFER = false;
	/**
	 * Counts bytes written and not yet taken. Zero is also the cue in putDataToPcmBuffer to sample
	 * the packet size, and getDataFromPcmBuffer sets it back to zero when it reaches the end
	 * point.
	 */
	private int mPcmBufferLen;
	private int mReadFrom = 0;//read 시작 위치
	private int mReadTo = 0;//read 끝 위치
	private int mLength = 0;
	/**
	 * Byte offsets into mPcmBuffer set by setEpdInfo: the speech start, the final end and a
	 * provisional end. A value of 0 for mEndp or mTempEndp means the offset is not known yet and
	 * switches off that limit in getDataFromPcmBuffer.
	 */
	private int mStartp = 0;
	private int mEndp = 0;
	private int mTempEndp = 0;
	/**
	 * A quarter of the first packet's length after each buffer reset; in this class it is only
	 * read for a log line in setEpdInfo.
	 */
	private int mPutAudio8KSampleSize = 0;

	/**
	 * Set by the receiver as soon as a final result frame arrives; the sender loop checks it on
	 * each pass and stops sending audio.
	 */
	private Boolean bResult = false;
	/**
	 * Caches a successful service-id handshake, so later isReady calls return without reading the
	 * socket.
	 */
	private Boolean bIsReady = false;
	/**
	 * Holds 0 after initialize, then one of SEND_START, SEND_END, DECODING, DECODING_DONE or
	 * CONNECTION_CLOSED as the readers and worker threads progress; callers poll it through
	 * getStatus.
	 */
	private int mEngineStatus = 0;	
	/**
	 * Receiver-side voicing and intermediate-result state: START_OF_VOICING, END_OF_VOICING,
	 * DECODING_ASR or DECODING_KEYWORD, read through getEPDStatus.
	 */
	private int mEngineEPDStatus = 0;

	/**
	 * Codes for mEngineStatus: SEND_START is stored whenever a frame header has been read,
	 * SEND_END on the end-of-data acknowledgement, DECODING on a partial result, DECODING_DONE
	 * after a final result and CONNECTION_CLOSED when a stream is gone or fails.
	 */
	public static final int SEND_START = 21;	
	public static final int SEND_END = 22;		
	public static final int DECODING = 23;
	public static final int DECODING_DONE = 24;
	public static final int CONNECTION_CLOSED = 99;	
	public static final int START_OF_VOICING = 25;
	public static final int END_OF_VOICING = 26; 

	public int mEpdStatus = 0;

	/**
	 * Values for the point argument of setEpdInfo; only EPD_START_FOUND, EPD_END_FOUND and
	 * EPD_TEMP_END_FOUND change any state there.
	 */
	public static final int EPD_OK = 0;
	public static final int EPD_END_FINDING = 1;
	public static final int EPD_START_FOUND = 2;
	public static final int EPD_END_FOUND = 3;
	public static final int EPD_STOP = 4;
	public static final int EPD_TEMP_END_FOUND = 5;
	/**
	 * These two share the numbering of the EPD codes, but the receiver stores them in
	 * mEngineEPDStatus when an intermediate ASR or keyword result arrives.
	 */
	public static final int DECODING_ASR = 6;    	
	public static final int DECODING_KEYWORD = 7;
	

	private DataManagerEventListener mEventListener;

	/**
	 * Both threads are created by startWork and joined, then cleared, by onSocketClose.
	 */
	private Thread mSenderThread = null;
	private Thread mReceiverThread = null;

	// contacts data
	public String mContactData = null;
	/**
	 * Public text set by callers; setAdditionalData turns it into the bytes that are actually
	 * sent.
	 */
	public String mAdditionalData = null;
	private byte[] mContactDataByte = null;
	private int mContactDataByte_len = 0;
	/**
	 * UTF-8 bytes prepared by setContactData and setAdditionalData. A non-null array is what makes
	 * sendUserData send the matching frame, and initialize clears both arrays.
	 */
	private byte[] mAdditionalDataByte = null;
	private int mAdditionalDataByte_len = 0;

	/**
	 * Server address and port used by onSocketConnect; the port keeps its previous value, 0 at the
	 * start, when setServerPort is given text that is not a number.
	 */
	private String mVR_IP;
	private int mVR_PORT;

	/**
	 * Request settings: mLocale, mRecognitionMode, mAppName and mCustomKey are sent as text
	 * fields, mLocale and mSimilarityThreshold also go into the user-agent JSON, and
	 * mRecognitionMode with mAppName decides whether sendUserData sends contacts.
	 */
	String mLocale = "ko-KR";
	String mRecognitionMode = "dictation";
	String mResponseMode = "completeRecognition";
	String mAppName = "Android_Demo_App";
	String mCustomKey = "YOUR_CUSTOM_KEY";
	int mMaxPauseMsec = 800;
	double mSimilarityThreshold = 0.7;
	int mSampleRate = 16000;

	public static final int CODEC_NONE = 0;

	/**
	 * Chooses between the two request layouts in sendRequest; it is not reassigned in this class,
	 * so sendRequestLGEASR is the layout that gets sent.
	 */
	private boolean bUseUniGW = true;
	private int useCodec = CODEC_NONE;	

	/**
	 * Gson serializes these objects to get the default JSON whose "data" object the caller's ASR
	 * and synthesis settings are merged into.
	 */
	private asr_config asr_config = new asr_config();
	private syn_config syn_config = new syn_config();

	/**
	 * Sent as the crypto byte of every outgoing header; when it is 1, each text field and audio
	 * chunk is passed through EncodeData first. It is not reassigned in this class.
	 */
	private byte encrypt = 1;

	private int mDatamanagerGain = 1;

	/**
	 * Once setNLPConfig has run this stays true, so every later ASR request carries the ASR, NLP
	 * and synthesis fields, and every setInputDataRequest carries the NLP field.
	 */
	private boolean nlp_GateWay = false;
	/**
	 * True when NLP data was given; getResult then hands the listener the raw result text instead
	 * of parsing sentences, confidences, pitch and gender.
	 */
	private boolean nlp_mode = false;	
	private String asr_Data;
	private String nlp_Data;
	private String syn_Data;

	/**
	 * Stores raw JSON strings for the three gateway fields; any of them may be null, and the
	 * request then sends that field with a length of 0.
	 */
	public void setNLPConfig(String asr, String nlp, String syn){
		this.asr_Data = asr;
		this.nlp_Data = nlp;
		this.syn_Data = syn;

		if(this.asr_Data != null){
			this.useCodec = CODEC_NONE;
		}

		if(this.nlp_Data != null){
			this.nlp_mode = true;
		}
		else{
			this.nlp_mode = false;
		}

		this.nlp_GateWay = true;		

		MyLog.d(TAG, "nlp_mode :: "+nlp_mode);
		MyLog.d(TAG, "useCodec :: "+useCodec);
	}

	private FileOutputStream pcmFiledump_datamanager1 = null;
	private FileOutputStream pcmFiledump_datamanager2 = null;
	private boolean SAVE_DUMP = false;

	private Context mContext;
	/**
	 * Takes the server address from DataManagerApp; no socket is opened until initialize or
	 * onSocketConnect runs.
	 */
	DataManager(Context context) {
		mContext = context;
		this.mVR_IP = DataManagerApp.VR_IP;
		this.mMessage_type = DataManagerApp.REQUEST_LGE_ASR;
	}

	/**
	 * Read by EncodeData and DecodeData, so it has to be set through setEncryptionKey before the
	 * first frame is built or the first encrypted reply is decoded.
	 */
	private String EncKey = "NOT UPDATED YET";
	public void setEncryptionKey (String encKey){
		EncKey = encKey;
	}

	/**
	 * Drops the ring buffer; any put or get on this instance afterwards would hit a null array and
	 * throw, so it belongs after onSocketClose.
	 */
	public void destroy() {
		mPcmBuffer   = null;
	}

	/**
	 * Resets the audio positions, flags and prepared user data for a new session and then opens a
	 * fresh socket. The boolean returned by onSocketConnect is discarded, so callers have to check
	 * isAvailable to learn whether streams exist.
	 */
	public void initialize() {		
		mEngineStatus = 0;
		mEpdStatus = EPD_OK; 
		mPcmStop = false;
		bResult = false;
		receivedEpdEnd = false;
		this.mReadFrom = 0;
		this.mReadTo = 0;               
		mEngineEPDStatus = 0;
		mLength = 0;
		mStartp = 0;
		mEndp = 0;
		mPutAudio8KSampleSize = 0;
		mCodecStop = false;
		mPcmBufferLen = 0;
		mContactDataByte = null;
		mContactDataByte_len = 0;
		mAdditionalDataByte = null;
		mAdditionalDataByte_len = 0;
		bIsReady = false;
		onSocketConnect();		
	}

	public void setEventListener(DataManagerEventListener eventListener) {
		mEventListener = eventListener;
	}

	/**
	 * Raising this flag is what makes the sender thread's next pass drain the buffer and send the
	 * end-of-data frame.
	 */
	public void setAudioEnd(Boolean isEnd) {
		mPcmStop = isEnd;
	}

	public boolean isAudioEnd() {
		return mPcmStop;
	}    

	public String getServcieID() {
		return mServcieID;
	}

	public void setServcieID(String mServcieID) {
		this.mServcieID = mServcieID;
	}

	public Boolean getbIsReady() {
		return bIsReady;
	}

	public void setbIsReady(Boolean bIsReady) {
		this.bIsReady = bIsReady;
	}  

	public int getStatus() {
		return mEngineStatus;
	}

	public void setStatus(int status) {
		mEngineStatus = status;
	}

	public int getEPDStatus() {
		return mEngineEPDStatus;
	}

	public void setEPDStatus(int status) {
		mEngineEPDStatus = status;
	}

	/**
	 * Doubles every 16-bit big-endian sample in place and returns the same array. Samples saturate
	 * instead of wrapping: the bytes 0x40 0x00 read as 16384, doubling gives 32768, which is
	 * clipped to 32767 and written back as 0x7F 0xFF. An empty array throws
	 * ArrayIndexOutOfBoundsException, and with an odd length the last byte is left unchanged.
	 */
	public static byte[] getAmplifiedDataArray(byte[] byteArray) throws ArrayIndexOutOfBoundsException {
		int offset = 0;
		int length = byteArray.length;

		if (0 >= length || offset + length > byteArray.length)
			throw new ArrayIndexOutOfBoundsException("offset: " + offset + ", length: " + length + ", array length: " + byteArray.length);

		short[] shortArray = new short[length / 2];


		for (int i = offset, j = 0; j < shortArray.length; j++) {
			// High byte first; masking each byte with 0xff keeps a negative byte from
			// sign-extending into the other half of the sample.
			shortArray[j] = (short) ((0xff & byteArray[i++]) << 8 | (0xff & byteArray[i++]));

			// amplify each 16-bit big-endian sample by 2, clipped to the 16-bit range
			int temp = shortArray[j];
			temp = Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, temp * 2));
			byteArray[i - 2] = (byte) ((temp >> 8) & 0xff);
			byteArray[i - 1] = (byte) (temp & 0xff);
		}

		return byteArray;
	}

	/**
	 * Returns the bytes left between mReadFrom and mReadTo only when there are 1 to 1023 of them
	 * and they do not wrap past the end of the array; otherwise it returns null. It advances
	 * mReadFrom by what it returns, and sendPCM calls it after the drain loop to send the last
	 * short piece.
	 */
	public byte[] getDataFromBufferToSendFinal() { 
		byte[] bData = null;
		byte[] bDataCodecPacket = null;

		// This is negative when the write position has wrapped below mReadFrom, and that case also
		// returns null.
		int lengToCopy = this.mReadTo - this.mReadFrom;

		MyLog.d(TAG, "lengToCopy size ::" +lengToCopy);

		try {                 
			if( lengToCopy > 0 && lengToCopy < PCM_CHUNK_SIZE) {         
				bData = new byte [lengToCopy];

				System.arraycopy(mPcmBuffer, this.mReadFrom, bData, 0, lengToCopy);	        		      	        
				this.mReadFrom += lengToCopy;
			} else {
				return null;
			}

		} catch (Exception e) {
			MyLog.w(TAG, "getDataFromBufferToSendFinal CODEC_NONE Exception...");
			return null;
		}

		return bData;
	}

	/**
	 * Takes one full PCM_CHUNK_SIZE chunk, or the tail up to the end point, from the ring buffer;
	 * null means nothing is ready yet, and any exception is logged and also turns into null.
	 */
	public byte[] getDataFromBufferToSend() { 
		byte[] bData = null;
		byte[] bDataCodecPacket = null;

		try {                        
			byte[] bDataSendChunk = this.getDataFromPcmBuffer(PCM_CHUNK_SIZE);

			if (bDataSendChunk == null) {

				return null;
			} else {

				return bDataSendChunk;     		  		
			}                   

		} catch (Exception e) {
			MyLog.w(TAG, "getDataFromEpdQueue Exception...");
		}

		return bData;
	}

	/**
	 * Reads dataSize bytes from the ring buffer, with the endpoint offsets taking priority over
	 * the fill level. If a known end point would be crossed, it returns everything up to that
	 * point, possibly fewer than dataSize bytes, and rewinds every position to 0. If a provisional
	 * end point would be crossed, it returns null so the caller waits. Otherwise it returns
	 * dataSize bytes when that many are available, and null when they are not.
	 */
	public byte[] getDataFromPcmBuffer(int dataSize) {
		byte[] bData = null;

		// Example: mEndp 6000, mReadFrom 5120 and dataSize 1024 give 6144 > 6000, so the 880 bytes
		// from 5120 to 6000 are returned and the buffer starts over at 0.
		if( (this.mEndp != 0) && ( (this.mReadFrom + dataSize) > this.mEndp  )    ) {
			this.mReadTo = this.mEndp;

			// An end point behind the current read position, for example after a start point has
			// moved mReadFrom past it, gives null; mReadTo has already been moved to the end point
			// by then.
			if ( this.mReadFrom > this.mReadTo ){
				// mReadFrom, mReadTo is confused...
				return bData;
			}

			// copy the rest up to the end point, then reset the buffer
			bData = new byte[this.mReadTo - this.mReadFrom];

			System.arraycopy(mPcmBuffer, this.mReadFrom, bData, 0, this.mReadTo - this.mReadFrom);	        		      	        
			// mEndp itself is not cleared here; initialize clears it.
			this.mReadFrom = 0;
			this.mReadTo = 0;
			this.mPcmBufferLen = 0;

			return bData;
		}

		// Holds back any chunk that would pass the provisional end until setEpdInfo moves that
		// offset further.
		if( ( (this.mReadFrom + dataSize) > this.mTempEndp)  && ( this.mTempEndp != 0 )   )  {
			return bData;
		}

		// Available bytes modulo the buffer size: when the write position has wrapped below
		// mReadFrom, adding PCM_BUFFER_SIZE keeps the count positive. Equal positions give 0, so
		// an empty buffer returns null.
		if( (this.mReadTo - this.mReadFrom + PCM_BUFFER_SIZE) % PCM_BUFFER_SIZE >= dataSize ) {

			int lengToCopy = this.mReadTo - this.mReadFrom;       
			if( lengToCopy > 0       ) {
				if( lengToCopy >= dataSize) {        			
					//we have to use dataSize given by parameter.
					bData = new byte [dataSize];
					System.arraycopy(mPcmBuffer, this.mReadFrom, bData, 0, dataSize);	        		      	        
					this.mReadFrom += dataSize;
					this.mReadFrom = this.mReadFrom % PCM_BUFFER_SIZE;
					this.mPcmBufferLen -= dataSize;
				}

			}
			else if (   (lengToCopy + PCM_BUFFER_SIZE)       >= dataSize)
				{         
					// data wraps around the end of the ring buffer
					bData = new byte [dataSize];
					// Example: mReadFrom 1638000, mReadTo 700 and dataSize 1024 leave 1100 bytes
					// available; tail takes the last 400 bytes of the array, the other 624 come
					// from its start, and mReadFrom becomes 624.
					int tail = Math.min(dataSize, PCM_BUFFER_SIZE - this.mReadFrom);

					System.arraycopy(   mPcmBuffer, this.mReadFrom, bData, 0, tail                );
					System.arraycopy(   mPcmBuffer, 0, bData, tail, dataSize - tail                 );

					this.mReadFrom += dataSize;
					this.mReadFrom = this.mReadFrom % PCM_BUFFER_SIZE;
					this.mPcmBufferLen -= dataSize; 
				}
		}

		return bData;
	}

	/**
	 * Appends a packet at mReadTo and splits it across the end of the array when it does not fit
	 * before PCM_BUFFER_SIZE; a packet ending exactly at the array end takes the split branch with
	 * an empty second copy, and mReadTo wraps to 0. Nothing here compares against mReadFrom, so
	 * callers must keep the writer less than one buffer ahead of the reader.
	 */
	public void putDataToPcmBuffer (byte[] bData) {                
		//get audio data size(8K) only at the very first time
		if (this.mPcmBufferLen == 0) {
			// This also runs after getDataFromPcmBuffer resets mPcmBufferLen at the end point, not
			// only for the very first packet.
			this.mPutAudio8KSampleSize = bData.length / 4;
		}

		if( (this.mReadTo + bData.length ) >= PCM_BUFFER_SIZE ) {
			System.arraycopy(bData, 0, mPcmBuffer, this.mReadTo, (PCM_BUFFER_SIZE - this.mReadTo));
			System.arraycopy(bData, (PCM_BUFFER_SIZE - this.mReadTo), mPcmBuffer, 0, (this.mReadTo + bData.length - PCM_BUFFER_SIZE));

		} else {
			System.arraycopy(bData, 0, mPcmBuffer, this.mReadTo, bData.length);
		}

		// mPcmBufferLen grows without the modulo because it counts bytes, not positions.
		this.mReadTo += bData.length;
		this.mReadTo = this.mReadTo % PCM_BUFFER_SIZE;
		this.mPcmBufferLen += bData.length; 
	}  


	public void putData () {
	}

	/**
	 * Records endpoint positions for the buffered audio. epdInfo[0] is kept as mLength, and index
	 * 1 or 2 is doubled into a byte offset, so a start of 800 becomes byte 1600. A start point
	 * also moves mReadFrom there, so bytes before it are never sent. A null epdInfo or any other
	 * point value changes nothing.
	 */
	public void setEpdInfo(int[] epdInfo, int point) {

		MyLog.d(TAG, "mPutAudioBufferSize:"+mPutAudio8KSampleSize );

		if(epdInfo != null)
		{
			mLength = epdInfo[0];

			if(point == EPD_START_FOUND) {
				mStartp = epdInfo[1] * 2;
				mReadFrom = mStartp;

			} else if(point == EPD_END_FOUND) {
				mEndp   = epdInfo[2] * 2;

			} else if(point == EPD_TEMP_END_FOUND) {
				mTempEndp = epdInfo[2] * 2;
			}
		}
	}

	/**
	 * Takes effect at the next onSocketConnect.
	 */
	public void setServerIP(String serverIP) {
		this.mVR_IP = serverIP;
	}

	/**
	 * Text that is not a number is only logged, and the previous port is kept.
	 */
	public void setServerPort(String serverPort) {
		try {
			this.mVR_PORT = Integer.parseInt(serverPort);  
		} catch (NumberFormatException e) {
			MyLog.w(TAG, "NumberFormatException: port setting error..."+e.getMessage());
		}
	}

	public void setServerMode(String serverMode) {

	}

	/**
	 * Sends the opening request frame over objOS. Every exception, including the one from a null
	 * stream before initialize, is logged and swallowed, so the caller gets no signal of failure.
	 */
	public void sendRequest() {
		try {
			if(bUseUniGW) {
				MyLog.d(TAG, "call sendRequestLGEASR()");
				sendRequestLGEASR();
			} else {
				sendRequestLGEVR();
			}
		} catch (Exception e) {
			MyLog.w(TAG, "sendRequestLGEVR : " + e.getMessage());
		}
	}

	/**
	 * Sends contact data only in voiceAgent recognition mode, with one of two particular app names
	 * and prepared contact bytes. Additional data is sent whenever setAdditionalData has run since
	 * the last initialize. The first failing send ends the method, so a failed contact frame also
	 * skips the additional one.
	 */
	public void sendUserData() {
		try {
			MyLog.d(TAG, "++++ DataManager, sendUserData()");
			MyLog.d(TAG, "mRecognitionMode:"+mRecognitionMode);
			MyLog.d(TAG, "mAppName:"+mAppName);
			MyLog.d(TAG, "mContact:"+mContactData);
			MyLog.d(TAG, "    mContactDataByte:"+mContactDataByte);
			MyLog.d(TAG, "mAdditionalData:"+mAdditionalData);
			MyLog.d(TAG, "    mAdditionalDataByte:"+mAdditionalDataByte);

			//Send Contact Data
			if(		mRecognitionMode.equals("voiceAgent")
					&&  ( mAppName.equals("com.lge.app.qvoice") || mAppName.equals("qvoice") )
					&&  (   mContactDataByte != null    )       ) {              
				MyLog.d(TAG, "[dev] call sendContactData()");
				sendContactData();        	
			}

			//Send Additional Data - normal data
			if(mAdditionalDataByte != null)
			{
				MyLog.d(TAG, "[dev] call sendAdditionalData()");
				sendAdditionalData();
			}

			MyLog.d(TAG, "---- DataManager, sendUserData()");

		} catch (Exception e) {
			MyLog.w(TAG, "sendAdditionalData : " + e.getMessage());
		}
	}

	/**
	 * Reports only that both stream references exist; the connection itself is not probed.
	 */
	public boolean isAvailable() {
		if ((null != objIS) && (null != objOS)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Performs the service-id handshake on the calling thread: it reads one frame from objIS and,
	 * for any of five response opcodes, stores the service id and caches true. Any other opcode
	 * returns false without reading that frame's payload. It reads the same stream as the receiver
	 * thread, so it must not run while the receiver from startWork is reading.
	 */
	public boolean isReady() {
		if (bIsReady) {
			return bIsReady;
		}

		int totalLen = 0;
		int recvDataLen = 0;
		int opcode = 1;
		byte crypto = 0;
		byte[] bRecvData = null;
		int offset = 0;
		int readByteCount = 0;
		int readCount = 0;

		if( objIS != null && objOS != null) {
			try {
				// Each incoming header is a 4-byte length, a 4-byte opcode and one crypto byte,
				// big-endian as DataInputStream reads them. A SocketException at this point is
				// only logged, and the method goes on with a length of 0.
				recvDataLen = objIS.readInt();  
				MyLog.d (TAG, "[recvDataLen] recvDataLen== " + recvDataLen);
			} catch(SocketException e) {
				MyLog.w(TAG, "recvDataLen SocketException -: " + e.getMessage());
			} catch (IOException e) {
				MyLog.w(TAG, "IOException : null input Socket..." + e.getMessage());
				// Clearing objIS makes isAvailable report false and makes later reads treat the
				// connection as gone.
				objIS = null;
				return false;
			} catch(Exception e) {
				MyLog.w(TAG, "General Exception ..." + e.getMessage());
				objIS = null;
				return false;
			}

			try {
				opcode = objIS.readInt(); 
				crypto = objIS.readByte();
			} catch(EOFException e) {
				MyLog.w(TAG, "opcode EOFException -: " + e.getMessage());
			} catch (IOException e) {
				MyLog.w(TAG, "IOException : null input Socket..." + e.getMessage());
				objIS = null;
				return false;
			} catch(Exception e) {
				MyLog.w(TAG, "General Exception ..." + e.getMessage());
				objIS = null;
				return false;
			}

			// The first int is taken to cover the 4-byte opcode plus the payload, so subtracting 4
			// leaves the payload size; the crypto byte counts toward neither.
			recvDataLen -= 4;
			totalLen = recvDataLen;
			// SEND_START is stored whenever a header has been read, whatever the opcode turns out
			// to be.
			mEngineStatus = SEND_START;

			if (		   		(opcode == DataManagerApp.RESPONSE_LGE_VR) 
					|| (opcode == DataManagerApp.RESPONSE_LGE_VR_MICHAEL)
					|| (opcode == DataManagerApp.RESPONSE_LGE_VR_MICHAEL_DICT)
					|| (opcode == DataManagerApp.RESPONSE_LGE_ASR)
					|| (opcode == DataManagerApp.RESPONSE_LGE_VR_FIONA)) {
				MyLog.d(TAG, "[dev] **opcode== " + opcode);

				bRecvData = null;
				offset = 0;
				readByteCount = 0;
				readCount = 0;

				ByteArrayOutputStream received = new ByteArrayOutputStream();

				try {
					// readPayload stops early at the end of the stream, so a cut-off payload is
					// passed on shorter than announced.
					readPayload(received, recvDataLen);
				} catch(IOException e) {
					MyLog.w(TAG, "IOException:" + e.getMessage());
					return false;
				} catch (Exception e) {
					MyLog.w(TAG, "General Exception at objIS.read()..." + e.getMessage());
					objIS = null;
					return false;
				}
				bRecvData = received.toByteArray();

				// On a decoding failure setServiceId keeps the previous id, and bIsReady still
				// becomes true.
				setServiceId(bRecvData, crypto);							
				bIsReady = true;                    
			} else {
				bIsReady = false;
			}
		} else {
			return false;
		}

		return bIsReady;
	}

	/**
	 * Synchronous reader that returns the decoded text of one OP_REPONSE_HTTP_GET frame, and null
	 * for any other opcode or a read failure. Like isReady it reads objIS directly, so it cannot
	 * share the stream with a running receiver thread.
	 */
	public String GetReceivedData() {
		MyLog.d(TAG, "++++[GetReceivedData]");

		int totalLen = 0;
		int recvDataLen = 0;
		int opcode = 1;
		byte crypto = 0;
		byte[] bRecvData = null;
		int offset = 0;
		int readByteCount = 0;
		int readCount = 0;

		if ((objIS != null) && (objOS != null)) {
			try {
				recvDataLen = objIS.readInt();  
			} catch(SocketException e) {
				MyLog.w(TAG, "recvDataLen SocketException -: " + e.getMessage());				
			} catch (IOException e) {
				MyLog.w(TAG, "IOException : null input Socket..." + e.getMessage());
				objIS = null;
				return null;
			} catch(Exception e) {
				MyLog.w(TAG, "General Exception ..." + e.getMessage());
				objIS = null;
				return null;
			}

			try {
				opcode = objIS.readInt(); 
				crypto = objIS.readByte();
			} catch(EOFException e) {
				MyLog.w(TAG, "opcode EOFException -: " + e.getMessage());					
			} catch (IOException e) {
				MyLog.w(TAG, "IOException : null input Socket..." + e.getMessage());
				objIS = null;
				return null;
			} catch(Exception e) {
				MyLog.w(TAG, "General Exception ..." + e.getMessage());
				objIS = null;
				return null;
			}

			recvDataLen -= 4;
			totalLen = recvDataLen;
			mEngineStatus = SEND_START;

			MyLog.d(TAG, "opcode== " + opcode);

			if (       (opcode == DataManagerApp.OP_REPONSE_HTTP_GET)) {
				bRecvData = null;
				offset = 0;
				readByteCount = 0;
				readCount = 0;

				ByteArrayOutputStream received = new ByteArrayOutputStream();

				try {
					readPayload(received, recvDataLen);
				} catch(IOException e) {
					MyLog.w(TAG, "IOException:" + e.getMessage());
					return null;
				} catch (Exception e) {
					MyLog.w(TAG, "General Exception at objIS.read()..." + e.getMessage());
					objIS = null;
					return null;
				}
				bRecvData = received.toByteArray();

				// ConvertByteData expects a 4-byte length and that many bytes, which are Base64
				// encrypted text when crypto is 1.
				String msg = ConvertByteData(bRecvData, crypto);
				MyLog.d(TAG, msg);

				MyLog.d(TAG, "----[GetReceivedData]");
				return msg;                    
			} else {
				return null;
			}
		} else {
			return null;
		}
	}

	/**
	 * Starts the sender and receiver threads for one recognition session; the socket must already
	 * be open, because both threads exit at once on a null stream. The two threads coordinate only
	 * through fields: the receiver sets bResult or raises the audio-end flag, and the sender reads
	 * them on its next pass.
	 */
	public void startWork() {
		mSenderThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					while(true) {
						// objOS becomes null only through onSocketClose, so this ends sending with
						// CONNECTION_CLOSED once the session has been closed.
						if (objOS == null) {
							MyLog.d(TAG, "objOS == null");
							setStatus(CONNECTION_CLOSED);
							break;
						}

						// A final result has already arrived, so the remaining audio is dropped;
						// raising mPcmStop also makes isAudioEnd report true.
						if (bResult == true) {
							MyLog.d(TAG, "mSenderThread bResult == true");
							mPcmStop = true;
							break;
						}
						// A stop seen before this pass has its end packet sent by the first call.
						boolean stopSeen = mPcmStop;
						sendPCM();
						if (mPcmStop) {// After all PCM data is sent, the end packet should be sent.
							// If another thread raised the stop flag during the first call, that
							// call took the single-chunk branch, so a second call is needed to
							// drain the buffer and send the end frame.
							if (!stopSeen) {
								sendPCM();
							}
							break;
						}
						// The one-millisecond pause keeps the loop from spinning while no full
						// chunk is ready.
						Thread.sleep(1);
					} 
				} catch (Exception e) { // SocketException, SocketTimeoutException
					MyLog.w(TAG, "sendPCM(): " + e.getMessage());
				}  finally {
					MyLog.d(TAG, "mSenderThread END!!!!!!!!!!!");
					MyLog.d(TAG, "mPcmStop = " + mPcmStop);
					MyLog.d(TAG, "bResult = " + bResult);
				}
			}
		});
		mSenderThread.start();

		// Reads frames until a final result, an unknown opcode, a read error or a null stream.
		// Each iteration reads one header and dispatches on the opcode, and a payload is read only
		// for the opcodes that carry one.
		mReceiverThread  = new Thread(new Runnable() {
			@Override
			public void run() {

				int opcode = 0;
				int recvDataLen = 0;
				byte[] bRecvData = null;
				int offset = 0;
				int readByteCount = 0;
				int totalLen = 0;
				int readCount = 0;
				byte crypto = 0;

				boolean isStop = false;

				// isStop ends the loop at the next check after a final result or an unknown
				// opcode, while read failures leave through break.
				while(!isStop) {
					if (objIS != null) {
						try {
							try {	
								// A read blocked here is ended by onSocketClose closing the
								// socket; that surfaces as a SocketException, which sets
								// CONNECTION_CLOSED and ends the thread so the join in
								// onSocketClose can return.
								recvDataLen = objIS.readInt();  	
							} catch(SocketException e) {
								MyLog.w(TAG, "## recvDataLen SocketException -: " + e.getMessage());
								setStatus(CONNECTION_CLOSED);
								break;
							} catch(Exception e) {
								MyLog.w(TAG, "General exception objIS.readInt() in read thread..." + e.getMessage());
								setStatus(CONNECTION_CLOSED);
								break;
							}

							try {	
								opcode = objIS.readInt();
								crypto = objIS.readByte();
								MyLog.d(TAG, "recvDataLen=" + recvDataLen 
										+ ", opcode=" + opcode 
										+ ", crypto=" + crypto);
							} catch(EOFException e) {
								// End of stream inside a header ends the loop without changing the
								// status.
								MyLog.w(TAG, "opcode EOFException -: " + e.getMessage());
								break;
							} catch(SocketException e) {
								MyLog.w(TAG, "opcode SocketException -: " + e.getMessage());
								setStatus(CONNECTION_CLOSED);
								break;
							} catch(Exception e) {
								MyLog.w(TAG, "General exception objIS.readInt() in read thread..." + e.getMessage());
								setStatus(CONNECTION_CLOSED);
								break;
							}

							recvDataLen -= 4;
							totalLen = recvDataLen;
							mEngineStatus = SEND_START;                       

							if (  (opcode == DataManagerApp.RESPONSE_LGE_VR) || (opcode == DataManagerApp.RESPONSE_LGE_VR_FIONA) 
									|| (opcode == DataManagerApp.RESPONSE_LGE_VR_MICHAEL) || (opcode == DataManagerApp.RESPONSE_LGE_ASR)  )
							{                        	
								// response carrying the service id
								bRecvData = null;
								bRecvData = readPayload(recvDataLen);

								// This is the same handshake isReady performs, handled here when
								// the response arrives after the threads have started.
								setServiceId(bRecvData, crypto);
							} else if (opcode == DataManagerApp.OP_PCM_DATA_ACK) {
								// Audio acknowledgements carry nothing to act on, so the loop goes
								// straight to the next header.
								continue;
							}  else if(opcode == DataManagerApp.OP_PCM_EOF_ACK) {
								// The server has confirmed the end-of-data frame.
								mEngineStatus = SEND_END;
							} else if (opcode == DataManagerApp.OP_CONTACT_DATA_ACK) {
								MyLog.d(TAG, "RECV OP_CONTACT_DATA_ACK");
							} else if (opcode == DataManagerApp.OP_ADDITIONAL_DATA_ACK) {
								MyLog.d(TAG, "RECV OP_ADDITIONAL_DATA_ACK");
							} else if (opcode == DataManagerApp.OP_RESULT_TEXT) {
								// final recognition result
								bResult = true;
								bRecvData = null;
								bRecvData = readPayload(recvDataLen);

								// The acknowledgement goes out before parsing, and bResult has
								// already stopped the sender, so the server is answered even if
								// decoding or the listener fails afterwards.
								sendResultACK();
								getResult(bRecvData, 0, crypto);
								// The loop ends after this frame, and the status becomes
								// DECODING_DONE only after the listener has returned.
								isStop = true;
								mEngineStatus = DECODING_DONE;
							} else if(opcode == DataManagerApp.OP_TEMP_RESULT_TEXT) {
								// partial recognition result
								bRecvData = null;
								bRecvData = readPayload(recvDataLen);

								// Partial results are passed on as one raw string; this loop sends
								// no acknowledgement for them.
								getPartialResult(bRecvData, 0, crypto);
								mEngineStatus = DECODING;
								
							} else if (opcode == DataManagerApp.OP_RESULT_TEXT_ASR) {
								MyLog.d(TAG, "**RECV OP_RESULT_TEXT_ASR**");
								bRecvData = null;
								bRecvData = readPayload(recvDataLen);

								// Intermediate ASR and keyword results go to their own callbacks
								// and do not end the loop.
								getResultASR(bRecvData, 0, crypto); 
								mEngineEPDStatus = DECODING_ASR;
							} else if (opcode == DataManagerApp.OP_RESULT_TEXT_KEYWORD) {
								MyLog.d(TAG, "**RECV OP_RESULT_TEXT_KEYWORD**");
								bRecvData = null;
								bRecvData = readPayload(recvDataLen);

								getResultKEYWORD(bRecvData, 0, crypto);
								mEngineEPDStatus = DECODING_KEYWORD;
							} else if(opcode == DataManagerApp.OP_EPD_START) {
								MyLog.d(TAG, "**RECV OP_START_OF_VOICING**");
								mEngineEPDStatus = START_OF_VOICING;
								sendEPDStartACK();
							} else if(opcode == DataManagerApp.OP_EPD_END) {
								MyLog.d(TAG, "**RECV OP_END_OF_VOICING**");
								mEngineEPDStatus = END_OF_VOICING;
								// End of voicing from the server stops audio on this side: the
								// raised flag lets the sender leave its loop, and receivedEpdEnd
								// makes sendPCM return without draining or sending the end-of-data
								// frame.
								setAudioEnd(true);
								receivedEpdEnd = true;
								sendEPDEndACK();
							} else {
								// unknown opcode: stop receiving
								isStop = true;
								// The payload of the unknown frame is left unread, and the loop
								// condition then ends the thread.
								continue;
							}
						} catch (Exception e) {
							MyLog.w(TAG, "run Exception : " + e.getMessage());
							MyLog.w(TAG, "Error occur here");
							// Any failure while handling a frame is reported to the listener as an
							// error result with error 1 before the thread ends.
							getResult(null, 1, crypto);
							isStop = true;
							break;
						}
					} else {
						// Without an input stream there is no session, so the status becomes
						// CONNECTION_CLOSED and the thread ends.
						MyLog.d(TAG, "objIS == null");
						setStatus(CONNECTION_CLOSED);
						break;
					}
				}

			}
		});
		mReceiverThread.start();
	}

	/**
	 * Opens a blocking TCP connection to mVR_IP and mVR_PORT and wraps its streams; any failure,
	 * such as an unknown host or a refused connection, is logged and returns false.
	 */
	public boolean onSocketConnect() {
		try {
			MyLog.d(TAG, "DataManager,  onSocketConnect(), call Socket(), mVR_IP:"+mVR_IP+", port:"+mVR_PORT);
			objSocket = new Socket(mVR_IP, mVR_PORT);

			MyLog.d(TAG, "DataManager, onSocketConnect(), finished Socket()");
			if (objSocket == null) {
				return false;
			}

			// DataInputStream lets headers be read as big-endian ints. Output goes through the
			// synchronized subclass because both worker threads write to it: PCM and end frames
			// from the sender, acknowledgements from the receiver.
			objIS = new DataInputStream(objSocket.getInputStream());
			objOS = new SynchronizedDataOutPutStream(objSocket.getOutputStream());
			
		} catch (Exception e) {
			MyLog.w(TAG, "onSocketConnect b: " + e.getMessage());
			MyLog.w(TAG, "onSocketConnect b: " + e.toString());
			return false;
		}

		return true;
	}

    // DataOutputStream whose single-byte write is synchronized
    static class SynchronizedDataOutPutStream extends DataOutputStream {
        public SynchronizedDataOutPutStream(OutputStream out) {
            super(out);
        }

        @Override
        public void write(int b) throws IOException {
            // Locks on the stream object itself, so a single-byte write cannot run while another
            // write synchronized on the same stream is in progress; every frame here is built
            // whole and handed over in one write call.
            synchronized(this) {
                super.write(b);
            }
        }
    }


	/**
	 * Socket and streams of the current session; onSocketClose closes them and sets them to null,
	 * and the null checks throughout the class treat a null stream as a closed connection.
	 */
	private Socket objSocket;
	private DataInputStream objIS;
	private SynchronizedDataOutPutStream objOS;


	/**
	 * Callbacks run on the receiver thread, and on the sender thread when sending the last audio
	 * or the end frame fails; this class passes 0 as error for normal results and 1 on its error
	 * paths.
	 */
	public interface DataManagerEventListener {		
		public void onPartialResult(String[] resultArray, int error);
		public void onResult(String[] resultArray, int[] confArray, double pitch, String gender, int error); 
		public void onAsrResult(String[] resultArray, int error); 
		public void onKeywordResult(String[] resultArray, int error); 
	}

	/**
	 * Closes the streams and the socket first, which unblocks the receiver's pending read, then
	 * waits for both worker threads. An exception while closing skips the joins entirely.
	 */
	public void onSocketClose() {
		try {
			if (objIS != null) {
				objIS.close();
				objIS = null;
			}

			if (objOS != null) {
				objOS.close();
				objOS = null;
			}
			if (objSocket != null) {
				objSocket.close();
				objSocket = null;
			}
			
			MyLog.d(TAG, "[dev] try thread join in onSocketClose()");
			try {
				// The sender thread closes the socket itself when its last send fails.
				if (mSenderThread != null && mSenderThread != Thread.currentThread()) {
					// A thread that joined itself would wait forever, which is why the sender's
					// own call skips this join.
					mSenderThread.join();
					mSenderThread = null;                   
				}

				if (mReceiverThread != null) {
					mReceiverThread.join();
					mReceiverThread = null; 
				}
			} catch (InterruptedException e) {
				MyLog.w(TAG, "InterruptedException : " + e.getMessage());
			}
			MyLog.d(TAG, "[dev] finished try thread join in onSocketClose()");

		} catch (Exception e) {
			MyLog.w(TAG, "onSocketClose() - Exception : " + e.getMessage());
		}
	}


	/**
	 * Encrypts through AES256Cipher with EncKey and returns the Base64 text as bytes; the frame
	 * builders write this encoded length, line breaks from Base64.DEFAULT included, as their field
	 * lengths, not the plaintext length.
	 */
	private byte[] EncodeData(byte[] message) {
		byte[] encodeByte = null;
		try {                        
			encodeByte = AES256Cipher.AES_Encode_byte(message, EncKey);
		} catch (Exception e) {
			MyLog.w(TAG, "EncodeData:"+e.getMessage());
		}

		String encodeText = Base64.encodeToString(encodeByte, Base64.DEFAULT);	        
		byte[] returnMessage = encodeText.getBytes();

		return returnMessage;
	}

	/**
	 * Reverse of EncodeData for a Base64 string. It returns null when decryption fails, and the
	 * callers turn that into their conversion-error text when the null then throws inside their
	 * try blocks.
	 */
	private byte[] DecodeData(String message) {
		byte[] decodedTextByte = null;
		try {                        
			decodedTextByte = AES256Cipher.AES_Decode_byte(message, EncKey);
		} catch (Exception e) {
			MyLog.w(TAG, "DecodeData:"+e.getMessage());
		}

		return decodedTextByte;
	}

	/**
	 * Fills mContactDataByte and its length; a non-null array is what sendUserData checks, so
	 * calling this enables the contact frame under that method's mode and app-name conditions.
	 */
	public void setContactData(Context context) {
		mContactData  = null;

		MyLog.d(TAG, "[dev] ++++ setContact() - "+mContactData );         

		String contactData = mContactData;

		if (contactData == null) {
			contactData = "";
		}

		try {
			mContactDataByte = contactData.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			MyLog.w(TAG, "setContactData:"+e.getMessage());
		}
		mContactDataByte_len = mContactDataByte.length;
		MyLog.d(TAG, " ---- setContact()");
	}

	/**
	 * A null mAdditionalData is replaced by an empty string in the field itself, so after this
	 * call mAdditionalDataByte is non-null and sendUserData sends an additional-data frame even
	 * when no data was set.
	 */
	public void setAdditionalData() {
		MyLog.d(TAG, "[dev] ++++ setAdditionalData() - "+mAdditionalData );   

		if (mAdditionalData == null) {
			mAdditionalData = "";
		}

		try {
			mAdditionalDataByte = mAdditionalData.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			MyLog.w(TAG, "setAdditionalData:"+e.getMessage());
		}
		mAdditionalDataByte_len = mAdditionalDataByte.length;

		MyLog.d(TAG, "[dev] mAdditionalDataByte:"+mAdditionalDataByte);
		MyLog.d(TAG, "[dev] mAdditionalDataByte_len:"+mAdditionalDataByte_len);   
		MyLog.d(TAG, "[dev] ---- setAdditionalData()");
	}


	/**
	 * Builds and writes the session request: a 9-byte header of length, message type and crypto
	 * byte, then a NEED_RESULT byte and nine length-prefixed text fields, plus ASR, NLP and
	 * synthesis fields once nlp_GateWay is set. Each field is encoded with EncodeData while
	 * encrypt is 1, and every prefix holds the length after encoding.
	 */
	private void sendRequestLGEASR() throws Exception {
		byte[] returnMessage = null;
		byte[] bHeader = new byte[9];  // len(4) + type(4) + encrypt(1) 
		int index = 0;
		int len = 0;
		int index_body = 0;

		MyLog.d(TAG, "==========================================================");
		MyLog.d(TAG, "messageType:"+mMessage_type);
		MyLog.d(TAG, "locale_len:"+mLocale.length()+", locale: "+mLocale);
		MyLog.d(TAG, "recgonition_mode_len:"+mRecognitionMode.length()+", recognition_mode:"+mRecognitionMode);
		MyLog.d(TAG, "app_name_len:"+mAppName.length()+", app_name:"+mAppName);
		MyLog.d(TAG, "custom_key_len:"+mCustomKey.length()+", custom_key:"+mCustomKey);
		MyLog.d(TAG, "==========================================================");

		byte[] locale = mLocale.getBytes("UTF-8");
		if (encrypt == 1) {
			locale = EncodeData(locale);                  
		}
		int locale_len = locale.length;

		byte[] recognition_mode = mRecognitionMode.getBytes("UTF-8");
		if (encrypt == 1) { 
			recognition_mode = EncodeData(recognition_mode);            
		} 
		int recognition_mode_len = recognition_mode.length;

		byte[] app_name = mAppName.getBytes("UTF-8");
		if (encrypt == 1) {              
			app_name = EncodeData(app_name);
		}
		int app_name_len = app_name.length;

		byte[] custom_key = mCustomKey.getBytes("UTF-8");
		if (encrypt == 1) {
			custom_key = EncodeData(custom_key);  
		}
		int custom_key_len = custom_key.length;

		byte[] device_id = MyDevice.getDeviceId().getBytes("UTF-8");
		if (encrypt == 1) {                                
			device_id = EncodeData(device_id);
		}
		int device_id_len = device_id.length;

		byte[] device_type = DataManagerApp.DEVICE_TYPE.getBytes("UTF-8"); 
		if (encrypt == 1) {                        
			device_type = EncodeData(device_type); 
		}
		int device_type_len = device_type.length;

		byte[] user_id = DataManagerApp.USER_ID.getBytes("UTF-8");
		if (encrypt == 1) {                                
			user_id = EncodeData(user_id);
		}
		int user_id_len = user_id.length;

		byte[] auth_token = DataManagerApp.AUTH_TOKEN.getBytes("UTF-8");        
		if (encrypt == 1) {                                
			auth_token = EncodeData(auth_token);
		}
		int auth_token_len = auth_token.length;

		// user agent as json
		JSONObject mUserAgentObject = new JSONObject();            
		mUserAgentObject.put("product",	DataManagerApp.DEVICE_TYPE);
		mUserAgentObject.put("locale", mLocale);
		mUserAgentObject.put("model", MyDevice.getDeviceModel());
		mUserAgentObject.put("os", MyDevice.getOsVersion());     
		mUserAgentObject.put("version", MyDevice.getPackageVersion());
		mUserAgentObject.put("pcmSource", MyDevice.loadHeadsetType(mContext));
		mUserAgentObject.put("similarityThreshold", mSimilarityThreshold);

		// The user agent travels as one more encoded text field; unlike the other fields it is a
		// JSON object with device details, the locale and the similarity threshold.
		String mUserAgent = mUserAgentObject.toString();

		byte[] user_agent = mUserAgent.getBytes("UTF-8");
		if (encrypt == 1) {
			user_agent = EncodeData(user_agent);  
		}
		int user_agent_len = user_agent.length;

		Gson gson = new Gson();	    	   
		String asrStr  = "";   		  	       
		byte[] asr_info = null;     		   
		int asr_info_len = 0;       		   

		String nlpStr  = "";     		   
		byte[] nlp_info = null;     		   
		int nlp_info_len = 0;       		   

		String synStr  = "";     		   
		byte[] syn_info = null;     		   
		int syn_info_len = 0;       		   

		// Gateway fields are prepared only after setNLPConfig; each one stays null and is sent
		// with length 0 when its input is missing or does not parse.
		if(nlp_GateWay == true) {
			if(asr_Data != null) {
				asrStr  = gson.toJson(asr_config); //asr_config default value setting 

				// merge the keys of asr_Data into the "data" object of the default asr_config json
				try {
					JSONParser parser = new JSONParser();               	 	

					//default data set
					Object obj = parser.parse(asrStr);
					JSONObject jsonObject = (JSONObject) obj;
					JSONObject jsonASR = (JSONObject) jsonObject.get("data");


					//add diff data
					obj = parser.parse(asr_Data);               	 	                      
					JSONObject jsonASRDATA = (JSONObject) obj;

					//copy keys inside 
					Iterator iter = jsonASRDATA.keySet().iterator();
					while (iter.hasNext()) {
						String key = (String)iter.next();
						Object value = jsonASRDATA.get(key);

						// Example: a default of {"data":{"x":1,"y":2}} with asr_Data {"y":5,"z":3}
						// gives {"data":{"x":1,"y":5,"z":3}}; keys outside "data" in the default
						// stay as they are.
						jsonASR.put(key, value); 
					}

					asrStr =  jsonObject.toString();

					asr_info = asrStr.getBytes("UTF-8");
					if (encrypt == 1) {
						asr_info = EncodeData(asr_info);  
					}
					asr_info_len = asr_info.length;         

				} catch (ParseException e) {
					// If either JSON fails to parse, asr_info stays null and the field is sent
					// with length 0.
					MyLog.w(TAG, "ParseException:"+e.getMessage());
				}                     		   

			}


			// The NLP string is sent exactly as given, with no merge into defaults.
			if(nlp_mode) {
				nlpStr = this.nlp_Data;
				nlp_info = nlpStr.getBytes("UTF-8");
				if (encrypt == 1) {
					nlp_info = EncodeData(nlp_info);  
				}
				nlp_info_len = nlp_info.length;
			}


			if(syn_Data != null){
				// Same merge as the ASR block, applied to the synthesis defaults.
				synStr  = gson.toJson(syn_config); //syn_config default value setting 

				// merge the keys of syn_Data into the "data" object of the default syn_config json
				try {
					JSONParser parser = new JSONParser();               	 	

					//default data set
					Object obj = parser.parse(synStr);
					JSONObject jsonObject = (JSONObject) obj;
					JSONObject jsonSYN = (JSONObject) jsonObject.get("data");

					//add diff data
					obj = parser.parse(syn_Data);               	 	                      
					JSONObject jsonSYNDATA = (JSONObject) obj;
                	     
					//copy keys inside 
					Iterator iter = jsonSYNDATA.keySet().iterator();
					while (iter.hasNext()) {
						String key = (String)iter.next();
						Object value = jsonSYNDATA.get(key);

						jsonSYN.put(key, value); 
					}

					synStr =  jsonObject.toString();

					syn_info = synStr.getBytes("UTF-8"); 
					if (encrypt == 1) {
						syn_info = EncodeData(syn_info);  
					}
					syn_info_len = syn_info.length;

				} catch (ParseException e) {
					MyLog.w(TAG, "ParseException:"+e.getMessage());
				}                     		   

			}

			MyLog.d(TAG, "asrStr:"+asrStr+ ", asr_info_len: "+asr_info_len);
			MyLog.d(TAG, "nlpStr:"+nlpStr+ ", nlp_info_len: "+nlp_info_len);
			MyLog.d(TAG, "synStr:"+synStr+ ", syn_info_len: "+syn_info_len);
		}


		MyLog.d(TAG, "==========================================================");
		MyLog.d(TAG, "(1)");		  
		MyLog.d(TAG, "messageType:"+mMessage_type);
		MyLog.d(TAG, "locale_len:"+locale_len+", locale: "+locale);
		MyLog.d(TAG, "recgonition_mode_len:"+recognition_mode_len+", recognition_mode:"+recognition_mode);
		MyLog.d(TAG, "app_name_len:"+app_name_len+", app_name:"+app_name);
		MyLog.d(TAG, "custom_key_len:"+custom_key_len+", custom_key:"+custom_key);	
		MyLog.d(TAG, "user_agent_len:"+user_agent_len+", user_agent:"+user_agent);

		MyLog.d(TAG, "==========================================================");

		// Set Body
		int bBody_Size = 5 + (4 + locale_len) + (4 + recognition_mode_len) + (4+app_name_len) + (4 + custom_key_len)  
				+ (4 + device_id_len) + (4 + device_type_len) + (4 + user_id_len)  + (4 + auth_token_len)
				+ (4 + user_agent_len);

		if(nlp_GateWay == true)
		{
			bBody_Size = bBody_Size + ( 4 + asr_info_len ) + ( 4 + nlp_info_len ) + ( 4 + syn_info_len );
		}

		// bBody_Size counts the NEED_RESULT byte, each 4-byte prefix with its field, and 4 more;
		// the body array is 4 smaller, and the length field carries bBody_Size. Example with the
		// gateway off and nine 8-byte fields: the length field holds 5 + 9 × 12 = 113 and the body
		// is 109 bytes.
		byte[] bBody  = new byte[bBody_Size - 4];	

		len = bBody_Size;

		// Highest byte first, the same order that readInt uses for incoming headers.
		bHeader[index++] = (byte)((len & 0xff000000L) >> 24);
		bHeader[index++] = (byte)((len & 0xff0000L) >> 16);
		bHeader[index++] = (byte)((len & 0xff00L) >> 8);
		bHeader[index++] = (byte)((len & 0xffL));

		bHeader[index++] = (byte)((mMessage_type & 0xff000000L) >> 24);
		bHeader[index++] = (byte)((mMessage_type & 0xff0000L) >> 16);
		bHeader[index++] = (byte)((mMessage_type & 0xff00L) >> 8);
		bHeader[index++] = (byte)((mMessage_type & 0xffL));

		bHeader[index++]  = encrypt;			       

		// The NEED_RESULT flag comes before all the length-prefixed fields.
		bBody[index_body++] = (byte)DataManagerApp.NEED_RESULT ;        

		// each field: length(4) followed by its bytes
		bBody[index_body++] = (byte)((locale_len & 0xff000000L) >> 24);
		bBody[index_body++] = (byte)((locale_len & 0xff0000L) >> 16);
		bBody[index_body++] = (byte)((locale_len & 0xff00L) >> 8);
		bBody[index_body++] = (byte)((locale_len & 0xffL));

		for (int i = 0 ; i< locale_len ; i++) {
			bBody[index_body++] = locale[i];
		}  

		bBody[index_body++] = (byte)((recognition_mode_len & 0xff000000L) >> 24);
		bBody[index_body++] = (byte)((recognition_mode_len & 0xff0000L) >> 16);
		bBody[index_body++] = (byte)((recognition_mode_len & 0xff00L) >> 8);
		bBody[index_body++] = (byte)((recognition_mode_len & 0xffL));	       

		for (int i = 0 ; i < recognition_mode_len ; i++) {
			bBody[index_body++] = recognition_mode[i];
		}

		bBody[index_body++] = (byte)((app_name_len & 0xff000000L) >> 24);
		bBody[index_body++] = (byte)((app_name_len & 0xff0000L) >> 16);
		bBody[index_body++] = (byte)((app_name_len & 0xff00L) >> 8);
		bBody[index_body++] = (byte)((app_name_len & 0xffL));
		for (int i = 0 ; i< app_name_len  ; i++) {
			bBody[index_body++] = app_name[i];             
		}

		bBody[index_body++] = (byte)((custom_key_len & 0xff000000L) >> 24);
		bBody[index_body++] = (byte)((custom_key_len & 0xff0000L) >> 16);
		bBody[index_body++] = (byte)((custom_key_len & 0xff00L) >> 8);              		
		bBody[index_body++] = (byte)((custom_key_len & 0xffL));
		for (int i = 0 ; i < custom_key_len   ; i++) {
			bBody[index_body++] = custom_key[i];            	             	
		}

		bBody[index_body++] = (byte)((device_id_len & 0xff000000L) >> 24);
		bBody[index_body++] = (byte)((device_id_len & 0xff0000L) >> 16);
		bBody[index_body++] = (byte)((device_id_len & 0xff00L) >> 8);              		
		bBody[index_body++] = (byte)((device_id_len & 0xffL));

		for (int i = 0 ; i < device_id_len  ; i++) {
			bBody[index_body++] = device_id[i];               	
		}

		bBody[index_body++] = (byte)((device_type_len & 0xff000000L) >> 24);
		bBody[index_body++] = (byte)((device_type_len & 0xff0000L) >> 16);
		bBody[index_body++] = (byte)((device_type_len & 0xff00L) >> 8);
		bBody[index_body++] = (byte)((device_type_len & 0xffL));
		for (int i = 0 ; i< device_type_len  ; i++) {
			bBody[index_body++] = device_type[i];        	             	
		}

		bBody[index_body++] = (byte)((user_id_len & 0xff000000L) >> 24);
		bBody[index_body++] = (byte)((user_id_len & 0xff0000L) >> 16);
		bBody[index_body++] = (byte)((user_id_len & 0xff00L) >> 8);
		bBody[index_body++] = (byte)((user_id_len & 0xffL));
		for (int i = 0 ; i < user_id_len  ; i++) {
			bBody[index_body++] = user_id[i];              	             	
		}

		bBody[index_body++] = (byte)((auth_token_len & 0xff000000L) >> 24);
		bBody[index_body++] = (byte)((auth_token_len & 0xff0000L) >> 16);
		bBody[index_body++] = (byte)((auth_token_len & 0xff00L) >> 8);
		bBody[index_body++] = (byte)((auth_token_len & 0xffL));
		for (int i = 0 ; i < auth_token_len  ; i++) {
			bBody[index_body++] = auth_token[i];              	             	
		}

		bBody[index_body++] = (byte)((user_agent_len & 0xff000000L) >> 24);
		bBody[index_body++] = (byte)((user_agent_len & 0xff0000L) >> 16);
		bBody[index_body++] = (byte)((user_agent_len & 0xff00L) >> 8);
		bBody[index_body++] = (byte)((user_agent_len & 0xffL));
		for (int i = 0 ; i < user_agent_len  ; i++) {
			bBody[index_body++] = user_agent[i];              	             	
		}

		if(nlp_GateWay == true) {
			// The three gateway fields are written even when empty, as a zero length with no
			// bytes, so once the gateway is on the field count stays fixed.
			bBody[index_body++] = (byte)((asr_info_len & 0xff000000L) >> 24);
			bBody[index_body++] = (byte)((asr_info_len & 0xff0000L) >> 16);
			bBody[index_body++] = (byte)((asr_info_len & 0xff00L) >> 8);
			bBody[index_body++] = (byte)((asr_info_len & 0xffL));
			for (int i = 0 ; i < asr_info_len ; i++) {            
				bBody[index_body++] = asr_info[i];              	             	
			}

			bBody[index_body++] = (byte)((nlp_info_len & 0xff000000L) >> 24);
			bBody[index_body++] = (byte)((nlp_info_len & 0xff0000L) >> 16);
			bBody[index_body++] = (byte)((nlp_info_len & 0xff00L) >> 8);
			bBody[index_body++] = (byte)((nlp_info_len & 0xffL));
			for (int i = 0 ; i < nlp_info_len ; i++) {            
				bBody[index_body++] = nlp_info[i];              	             	
			}    

			bBody[index_body++] = (byte)((syn_info_len & 0xff000000L) >> 24);
			bBody[index_body++] = (byte)((syn_info_len & 0xff0000L) >> 16);
			bBody[index_body++] = (byte)((syn_info_len & 0xff00L) >> 8);
			bBody[index_body++] = (byte)((syn_info_len & 0xffL));
			for (int i = 0 ; i < syn_info_len ; i++) {            
				bBody[index_body++] = syn_info[i];              	             	
			}         
		}

		// Header and body are joined so that the whole frame goes out in one write.
		returnMessage = AddByteArray(bHeader, bBody);          
		objOS.write(returnMessage);        

		// With encrypt at 1 these logged strings are the Base64 text, not the plain values.
		String localeString  = new String(locale, "UTF-8");
		String recognitionModeString = new String(recognition_mode, "UTF-8");
		String appNameString = new String(app_name, "UTF-8");
		String customKeyString = new String(custom_key, "UTF-8");
		String userAgentString = new String(user_agent,"UTF-8");
		MyLog.d(TAG, "==========================================================");
		MyLog.d(TAG, "(2)");	        		  
		MyLog.d(TAG, "packet_len:"+len);
		MyLog.d(TAG, "messageType:"+mMessage_type);
		MyLog.d(TAG, "locale_len:"+locale_len+", locale: "+localeString);
		MyLog.d(TAG, "recgonition_mode_len:"+recognition_mode_len+", recognition_mode:"+recognitionModeString); 
		MyLog.d(TAG, "app_name_len:"+app_name_len+", app_name:"+appNameString);
		MyLog.d(TAG, "custom_key_len:"+custom_key_len+", custom_key:"+customKeyString); 
		MyLog.d(TAG, "result_type_len:"+user_agent_len+", result_type:"+userAgentString); 
		MyLog.d(TAG, "==========================================================");
	}

	/**
	 * Shorter request layout: the header, a NEED_RESULT byte, the mWith_SR byte and four
	 * length-prefixed identity fields. sendRequest picks it only when bUseUniGW is false.
	 */
	private void sendRequestLGEVR() throws Exception {
		byte[] returnMessage = null;
		byte[] bHeader = new byte[9];  // len(4) + type(4) + encrypt(1) 
		int index = 0;
		int len = 0;
		int index_body = 0;

		byte[] device_id = MyDevice.getDeviceId().getBytes("UTF-8");
		if (encrypt == 1) {                                
			device_id = EncodeData(device_id);
		}
		int device_id_len = device_id.length;

		byte[] device_type = DataManagerApp.DEVICE_TYPE.getBytes("UTF-8");
		if (encrypt == 1) {                        
			device_type = EncodeData(device_type); 
		}
		int device_type_len = device_type.length;

		byte[] user_id = DataManagerApp.USER_ID.getBytes("UTF-8");
		if (encrypt == 1) {                                
			user_id = EncodeData(user_id);
		}
		int user_id_len = user_id.length;

		byte[] auth_token = DataManagerApp.AUTH_TOKEN.getBytes("UTF-8");        
		if (encrypt == 1) {                                
			auth_token = EncodeData(auth_token);
		}
		int auth_token_len = auth_token.length;

		// Set Body
		int bBody_Size = 6 + (4 + device_id_len) + (4 + device_type_len) 
				+ (4 + user_id_len)  + (4 + auth_token_len);
		// bBody_Size is 6 plus the prefixed fields; the body holds the two flag bytes and the
		// fields, which is 4 fewer than bBody_Size.
		byte[] bBody  = new byte[bBody_Size - 4];	

		len = bBody_Size;

		bHeader[index++] = (byte)((len & 0xff000000L) >> 24);
		bHeader[index++] = (byte)((len & 0xff0000L) >> 16);
		bHeader[index++] = (byte)((len & 0xff00L) >> 8);
		bHeader[index++] = (byte)((len & 0xffL));

		bHeader[index++] = (byte)((mMessage_type & 0xff000000L) >> 24);
		bHeader[index++] = (byte)((mMessage_type & 0xff0000L) >> 16);
		bHeader[index++] = (byte)((mMessage_type & 0xff00L) >> 8);
		bHeader[index++] = (byte)((mMessage_type & 0xffL));

		bHeader[index++]  = encrypt;			       

		//set body
		bBody[index_body++] = (byte)DataManagerApp.NEED_RESULT;
		// The second flag byte is the value of mWith_SR.
		bBody[index_body++] = (byte)mWith_SR;

		bBody[index_body++] = (byte)((device_id_len & 0xff000000L) >> 24);
		bBody[index_body++] = (byte)((device_id_len & 0xff0000L) >> 16);
		bBody[index_body++] = (byte)((device_id_len & 0xff00L) >> 8);              		
		bBody[index_body++] = (byte)((device_id_len & 0xffL));

		for (int i = 0 ; i < device_id_len  ; i++) {
			bBody[index_body++] = device_id[i];               	
		}

		bBody[index_body++] = (byte)((device_type_len & 0xff000000L) >> 24);
		bBody[index_body++] = (byte)((device_type_len & 0xff0000L) >> 16);
		bBody[index_body++] = (byte)((device_type_len & 0xff00L) >> 8);
		bBody[index_body++] = (byte)((device_type_len & 0xffL));
		for (int i = 0 ; i< device_type_len  ; i++) {
			bBody[index_body++] = device_type[i];        	             	
		}

		bBody[index_body++] = (byte)((user_id_len & 0xff000000L) >> 24);
		bBody[index_body++] = (byte)((user_id_len & 0xff0000L) >> 16);
		bBody[index_body++] = (byte)((user_id_len & 0xff00L) >> 8);
		bBody[index_body++] = (byte)((user_id_len & 0xffL));
		for (int i = 0 ; i < user_id_len  ; i++) {
			bBody[index_body++] = user_id[i];              	             	
		}

		bBody[index_body++] = (byte)((auth_token_len & 0xff000000L) >> 24);
		bBody[index_body++] = (byte)((auth_token_len & 0xff0000L) >> 16);
		bBody[index_body++] = (byte)((auth_token_len & 0xff00L) >> 8);
		bBody[index_body++] = (byte)((auth_token_len & 0xffL));
		for (int i = 0 ; i < auth_token_len  ; i++) {
			bBody[index_body++] = auth_token[i];              	             	
		}

		// Send RequestLGEVR
		returnMessage = AddByteArray(bHeader, bBody);          
		objOS.write(returnMessage);
	}

	/**
	 * Writes a contact frame: a 13-byte header of length, OP_CONTACT_DATA, crypto byte and payload
	 * length, followed by the encoded contact bytes. The length field is 9 plus the payload,
	 * covering type, crypto byte, payload length and payload; a 40-byte encoded payload gives 49
	 * in the length field and a 53-byte frame.
	 */
	public boolean sendContactData() throws Exception{
		MyLog.d(TAG, "++++ sendContactData()");

		byte[] returnMessage = null;
		byte[] bHeader = new byte[13];
		int index = 0;
		int len = 0;
		int message_type = DataManagerApp.OP_CONTACT_DATA;
		int index_body = 0;

		int bBody_Size = 0;
		byte[] contacts = null;
		int contacts_len = 0;

		if (encrypt == 1) {                        
			contacts = EncodeData(mContactDataByte); 
		} else {
			contacts = mContactDataByte;
		}
		contacts_len = contacts.length;

		bBody_Size = 9 + contacts_len;            
		byte[] bBody  = new byte[contacts_len];

		len = bBody_Size;

		MyLog.d(TAG, "contacts_len = " + contacts_len);
		MyLog.d(TAG, "total_len = " + len);

		//set bHeader
		bHeader[index++] = (byte)((len & 0xff000000L) >> 24);
		bHeader[index++] = (byte)((len & 0xff0000L) >> 16);
		bHeader[index++] = (byte)((len & 0xff00L) >> 8);
		bHeader[index++] = (byte)((len & 0xffL));

		bHeader[index++] = (byte)((message_type & 0xff000000L) >> 24);
		bHeader[index++] = (byte)((message_type & 0xff0000L) >> 16);
		bHeader[index++] = (byte)((message_type & 0xff00L) >> 8);
		bHeader[index++] = (byte)((message_type & 0xffL));

		bHeader[index++]  = encrypt;			       

		bHeader[index++]  = (byte)((contacts_len & 0xff000000L) >> 24);
		bHeader[index++]  = (byte)((contacts_len & 0xff0000L) >> 16);
		bHeader[index++]  = (byte)((contacts_len & 0xff00L) >> 8);
		bHeader[index++]  = (byte)((contacts_len & 0xffL));

		for (int i = 0 ; i < contacts_len  ; i++) {
			bBody[index_body++] = contacts[i];                             	
		}

		// send data
		returnMessage = AddByteArray(bHeader, bBody);
		objOS.write(returnMessage);
		MyLog.d(TAG, "---- sendContactData()");
		return true;
	}
	
	/**
	 * Same 13-byte framing as sendContactData, with OP_ADDITIONAL_DATA as the type and the bytes
	 * prepared by setAdditionalData as the payload.
	 */
	public boolean sendAdditionalData() throws Exception{ 
		MyLog.d(TAG, "++++ sendAdditionalData()");

		byte[] returnMessage = null;
		byte[] bHeader = new byte[13];
		int index = 0;
		int len = 0;
		int message_type = DataManagerApp.OP_ADDITIONAL_DATA;
		int index_body = 0;

		int bBody_Size = 0;
		byte[] userData = null;
		int userData_len = 0;
		
		if (encrypt == 1) {                        
			userData = EncodeData(mAdditionalDataByte); 
		} else {
			userData = mAdditionalDataByte;
		}
		userData_len = userData.length;
		
		bBody_Size = 9 + userData_len;            
		byte[] bBody  = new byte[userData_len];

		len = bBody_Size;

		MyLog.d(TAG, "[dev] userdata_len:"+userData_len);
		MyLog.d(TAG, "[dev] userdatabyte:"+userData);
		MyLog.d(TAG, "[dev] total_len:"+len);

		//set bHeader
		bHeader[index++] = (byte)((len & 0xff000000L) >> 24);
		bHeader[index++] = (byte)((len & 0xff0000L) >> 16);
		bHeader[index++] = (byte)((len & 0xff00L) >> 8);
		bHeader[index++] = (byte)((len & 0xffL));

		bHeader[index++] = (byte)((message_type & 0xff000000L) >> 24);
		bHeader[index++] = (byte)((message_type & 0xff0000L) >> 16);
		bHeader[index++] = (byte)((message_type & 0xff00L) >> 8);
		bHeader[index++] = (byte)((message_type & 0xffL));

		bHeader[index++]  = encrypt;			       

		bHeader[index++]  = (byte)((userData_len & 0xff000000L) >> 24);
		bHeader[index++]  = (byte)((userData_len & 0xff0000L) >> 16);
		bHeader[index++]  = (byte)((userData_len & 0xff00L) >> 8);
		bHeader[index++]  = (byte)((userData_len & 0xffL));

		for (int i = 0 ; i < userData_len  ; i++) {
			bBody[index_body++] = userData[i];
		}
		
		// send data
		returnMessage = AddByteArray(bHeader, bBody);
		objOS.write(returnMessage);
		MyLog.d(TAG, "---- sendAdditionalData()");
		return true;
	}

	/**
	 * Sends a request path built from command in the same 13-byte framing, with
	 * OP_REQUEST_HTTP_GET as the type; GetReceivedData is the reader that accepts
	 * OP_REPONSE_HTTP_GET frames.
	 */
	public boolean sendRequestInfo(String command) throws Exception{
		MyLog.d(TAG, "++++ sendRequestRank()");

		byte[] returnMessage = null;
		byte[] bHeader = new byte[13];
		int index = 0;
		int len = 0;
		String RequestMsg = "/"+command+"/all?seq=rank&deviceId=devMachine";
		int message_type = DataManagerApp.OP_REQUEST_HTTP_GET;
		
		int index_body = 0;

		int bBody_Size = 0;
		byte[] data = null;
		int data_len = 0;
		
		if (encrypt == 1) {                        
			data = EncodeData(RequestMsg.getBytes("UTF-8")); 
		} else {
			data = mContactDataByte;
		}
		data_len = data.length;

		bBody_Size = 9 + data_len;            
		byte[] bBody  = new byte[data_len];

		len = bBody_Size;

		MyLog.d(TAG, "data_len = " + data_len);
		MyLog.d(TAG, "total_len = " + len);

		//set bHeader
		bHeader[index++] = (byte)((len & 0xff000000L) >> 24);
		bHeader[index++] = (byte)((len & 0xff0000L) >> 16);
		bHeader[index++] = (byte)((len & 0xff00L) >> 8);
		bHeader[index++] = (byte)((len & 0xffL));

		bHeader[index++] = (byte)((message_type & 0xff000000L) >> 24);
		bHeader[index++] = (byte)((message_type & 0xff0000L) >> 16);
		bHeader[index++] = (byte)((message_type & 0xff00L) >> 8);
		bHeader[index++] = (byte)((message_type & 0xffL));

		bHeader[index++]  = encrypt;			       

		bHeader[index++]  = (byte)((data_len & 0xff000000L) >> 24);
		bHeader[index++]  = (byte)((data_len & 0xff0000L) >> 16);
		bHeader[index++]  = (byte)((data_len & 0xff00L) >> 8);
		bHeader[index++]  = (byte)((data_len & 0xffL));

		for (int i = 0 ; i < data_len  ; i++) {
			bBody[index_body++] = data[i];                             	
		}

		// send data
		returnMessage = AddByteArray(bHeader, bBody);
		objOS.write(returnMessage);
		MyLog.d(TAG, "---- sendRequestRank()");
		return true;
	}

	/**
	 * Separate text-input exchange: it resets and reconnects through initialize, sets
	 * mMessage_type to OP_REQUEST_LGE_NLP_CA, and writes a header with eight length-prefixed
	 * fields, plus the NLP field when the gateway is on. setInputDataResponse reads the matching
	 * reply.
	 */
	public boolean setInputDataRequest() throws Exception{
		byte[] returnMessage = null;
		byte[] bHeader = new byte[9];  // len(4) + type(4) + encrypt(1) 
		int index = 0;
		int len = 0;
		int index_body = 0;

		// initialize opens a new socket, so this exchange starts by reconnecting and discards any
		// audio state of the previous session.
		initialize();

		mMessage_type = DataManagerApp.OP_REQUEST_LGE_NLP_CA;

		MyLog.d(TAG, "==========================================================");
		MyLog.d(TAG, "messageType:"+mMessage_type);
		MyLog.d(TAG, "locale_len:"+mLocale.length()+", locale: "+mLocale);
		MyLog.d(TAG, "app_name_len:"+mAppName.length()+", app_name:"+mAppName);
		MyLog.d(TAG, "custom_key_len:"+mCustomKey.length()+", custom_key:"+mCustomKey);
		MyLog.d(TAG, "==========================================================");

		byte[] locale = mLocale.getBytes("UTF-8");
		if (encrypt == 1) {
			locale = EncodeData(locale);                  
		}
		int locale_len = locale.length;

		byte[] app_name = mAppName.getBytes("UTF-8");
		if (encrypt == 1) {
			app_name = EncodeData(app_name);  
		}
		int app_name_len = app_name.length;

		byte[] custom_key = mCustomKey.getBytes("UTF-8");
		if (encrypt == 1) {
			custom_key = EncodeData(custom_key);  
		}
		int custom_key_len = custom_key.length;

		byte[] device_id = MyDevice.getDeviceId().getBytes("UTF-8");
		if (encrypt == 1) {                                
			device_id = EncodeData(device_id);
		}
		int device_id_len = device_id.length;

		byte[] device_type = DataManagerApp.DEVICE_TYPE.getBytes("UTF-8"); 
		if (encrypt == 1) {                        
			device_type = EncodeData(device_type); 
		}
		int device_type_len = device_type.length;

		byte[] user_id = DataManagerApp.USER_ID.getBytes("UTF-8");
		if (encrypt == 1) {                                
			user_id = EncodeData(user_id);
		}
		int user_id_len = user_id.length;

		byte[] auth_token = DataManagerApp.AUTH_TOKEN.getBytes("UTF-8");        
		if (encrypt == 1) {                                
			auth_token = EncodeData(auth_token);
		}
		int auth_token_len = auth_token.length;

		// user agent as json
		JSONObject mUserAgentObject = new JSONObject();            
		mUserAgentObject.put("product",	DataManagerApp.DEVICE_TYPE);
		mUserAgentObject.put("locale", mLocale);
		mUserAgentObject.put("model", MyDevice.getDeviceModel());
		mUserAgentObject.put("os", MyDevice.getOsVersion());     
		mUserAgentObject.put("version", MyDevice.getPackageVersion());
		mUserAgentObject.put("pcmSource", MyDevice.loadHeadsetType(mContext));
		mUserAgentObject.put("similarityThreshold", mSimilarityThreshold);

		String mUserAgent = mUserAgentObject.toString();

		byte[] user_agent = mUserAgent.getBytes("UTF-8");
		if (encrypt == 1) {
			user_agent = EncodeData(user_agent);  
		}
		int user_agent_len = user_agent.length;


		new Gson();

		String nlpStr  = "";     		   
		byte[] nlp_info = null;     		   
		int nlp_info_len = 0;       		   

		if(nlp_GateWay == true) {
			if(nlp_mode == true) {          		   
				nlpStr = this.nlp_Data;
				nlp_info = nlpStr.getBytes("UTF-8");
				if (encrypt == 1) {
					nlp_info = EncodeData(nlp_info);  
				}
				nlp_info_len = nlp_info.length;

			}

			MyLog.d(TAG, "nlpStr:"+nlpStr+ ", nlp_info_len: "+nlp_info_len);

		}

		MyLog.d(TAG, "==========================================================");
		MyLog.d(TAG, "(1)");		  
		MyLog.d(TAG, "messageType:"+mMessage_type);
		MyLog.d(TAG, "locale_len:"+locale_len+", locale: "+locale);
		MyLog.d(TAG, "app_name_len:"+app_name_len+", app_name:"+app_name);
		MyLog.d(TAG, "custom_key_len:"+custom_key_len+", custom_key:"+custom_key);	
		MyLog.d(TAG, "user_agent_len:"+user_agent_len+", user_agent:"+user_agent);
		MyLog.d(TAG, "==========================================================");

		int bBody_Size = 5 + (4 + locale_len) +
				(4 + app_name_len) + 
				(4 + custom_key_len) +
				(4 + device_id_len) + 
				(4 + device_type_len) +
				(4 + user_id_len) + 
				(4 + auth_token_len) + 
				(4 + user_agent_len) ; 

		if(nlp_GateWay == true)
		{
			bBody_Size = bBody_Size + ( 4 + nlp_info_len );
		}

		// There is no NEED_RESULT byte here, yet bBody is still bBody_Size - 4 long, one byte more
		// than the fields written, so the body ends with one zero byte that the length field
		// includes.
		byte[] bBody  = new byte[bBody_Size - 4];
		len = bBody_Size;

		bHeader[index++] = (byte)((len & 0xff000000L) >> 24);
		bHeader[index++] = (byte)((len & 0xff0000L) >> 16);
		bHeader[index++] = (byte)((len & 0xff00L) >> 8);
		bHeader[index++] = (byte)((len & 0xffL));

		bHeader[index++] = (byte)((mMessage_type & 0xff000000L) >> 24);
		bHeader[index++] = (byte)((mMessage_type & 0xff0000L) >> 16);
		bHeader[index++] = (byte)((mMessage_type & 0xff00L) >> 8);
		bHeader[index++] = (byte)((mMessage_type & 0xffL));

		bHeader[index++]  = encrypt;            

		// each field: length(4) followed by its bytes
		bBody[index_body++] = (byte)((locale_len & 0xff000000L) >> 24);
		bBody[index_body++] = (byte)((locale_len & 0xff0000L) >> 16);
		bBody[index_body++] = (byte)((locale_len & 0xff00L) >> 8);
		bBody[index_body++] = (byte)((locale_len & 0xffL));
		for (int i = 0 ; i< locale_len ; i++) {
			bBody[index_body++] = locale[i];
		}

		bBody[index_body++] = (byte)((app_name_len & 0xff000000L) >> 24);
		bBody[index_body++] = (byte)((app_name_len & 0xff0000L) >> 16);
		bBody[index_body++] = (byte)((app_name_len & 0xff00L) >> 8);
		bBody[index_body++] = (byte)((app_name_len & 0xffL));
		for (int i = 0 ; i< app_name_len  ; i++) {
			bBody[index_body++] = app_name[i];             
		}

		bBody[index_body++] = (byte)((custom_key_len & 0xff000000L) >> 24);
		bBody[index_body++] = (byte)((custom_key_len & 0xff0000L) >> 16);
		bBody[index_body++] = (byte)((custom_key_len & 0xff00L) >> 8);              		
		bBody[index_body++] = (byte)((custom_key_len & 0xffL));
		for (int i = 0 ; i < custom_key_len   ; i++) {
			bBody[index_body++] = custom_key[i];            	             	
		}

		bBody[index_body++] = (byte)((device_id_len & 0xff000000L) >> 24);
		bBody[index_body++] = (byte)((device_id_len & 0xff0000L) >> 16);
		bBody[index_body++] = (byte)((device_id_len & 0xff00L) >> 8);              		
		bBody[index_body++] = (byte)((device_id_len & 0xffL));
		for (int i = 0 ; i < device_id_len  ; i++) {
			bBody[index_body++] = device_id[i];               	
		}

		bBody[index_body++] = (byte)((device_type_len & 0xff000000L) >> 24);
		bBody[index_body++] = (byte)((device_type_len & 0xff0000L) >> 16);
		bBody[index_body++] = (byte)((device_type_len & 0xff00L) >> 8);
		bBody[index_body++] = (byte)((device_type_len & 0xffL));
		for (int i = 0 ; i< device_type_len  ; i++) {
			bBody[index_body++] = device_type[i];        	             	
		}

		bBody[index_body++] = (byte)((user_id_len & 0xff000000L) >> 24);
		bBody[index_body++] = (byte)((user_id_len & 0xff0000L) >> 16);
		bBody[index_body++] = (byte)((user_id_len & 0xff00L) >> 8);
		bBody[index_body++] = (byte)((user_id_len & 0xffL));
		for (int i = 0 ; i < user_id_len  ; i++) {
			bBody[index_body++] = user_id[i];              	             	
		}

		bBody[index_body++] = (byte)((auth_token_len & 0xff000000L) >> 24);
		bBody[index_body++] = (byte)((auth_token_len & 0xff0000L) >> 16);
		bBody[index_body++] = (byte)((auth_token_len & 0xff00L) >> 8);
		bBody[index_body++] = (byte)((auth_token_len & 0xffL));
		for (int i = 0 ; i < auth_token_len  ; i++) {
			bBody[index_body++] = auth_token[i];              	             	
		}

		bBody[index_body++] = (byte)((user_agent_len & 0xff000000L) >> 24);
		bBody[index_body++] = (byte)((user_agent_len & 0xff0000L) >> 16);
		bBody[index_body++] = (byte)((user_agent_len & 0xff00L) >> 8);
		bBody[index_body++] = (byte)((user_agent_len & 0xffL));
		for (int i = 0 ; i < user_agent_len  ; i++) {
			bBody[index_body++] = user_agent[i];              	             	
		}

		if(nlp_GateWay == true) {
			bBody[index_body++] = (byte)((nlp_info_len & 0xff000000L) >> 24);
			bBody[index_body++] = (byte)((nlp_info_len & 0xff0000L) >> 16);
			bBody[index_body++] = (byte)((nlp_info_len & 0xff00L) >> 8);
			bBody[index_body++] = (byte)((nlp_info_len & 0xffL));
			for (int i = 0 ; i < nlp_info_len ; i++) {            
				bBody[index_body++] = nlp_info[i];              	             	
			}    
		}

		returnMessage = AddByteArray(bHeader, bBody);

		objOS.write(returnMessage);

		String localeString  = new String(locale, "UTF-8");
		String appNameString = new String(app_name, "UTF-8");
		String customKeyString = new String(custom_key, "UTF-8");
		String userAgentString = new String(user_agent,"UTF-8");        

		MyLog.d(TAG, "==========================================================");
		MyLog.d(TAG, "(2)");		  
		MyLog.d(TAG, "packet_len:"+len);
		MyLog.d(TAG, "messageType:"+mMessage_type);
		MyLog.d(TAG, "locale_len:"+locale_len+", locale: "+localeString);
		MyLog.d(TAG, "app_name_len:"+app_name_len+", app_name:"+appNameString);
		MyLog.d(TAG, "custom_key_len:"+custom_key_len+", custom_key:"+customKeyString); 
		MyLog.d(TAG, "result_type_len:"+user_agent_len+", result_type:"+userAgentString);                    	
		MyLog.d(TAG, "==========================================================");
		return true;
	}

	/**
	 * Synchronous reader for the reply to setInputDataRequest: it reads one frame, accepts only
	 * OP_RESPONSE_LGE_NLP_CA, and converts it with ConvertInputDataResponse; any other opcode or a
	 * read failure returns null.
	 */
	public String setInputDataResponse() {
		MyLog.d(TAG, "++++[setInputDataResponse]");

		int totalLen = 0;
		int recvDataLen = 0;
		int opcode = 1;
		byte crypto = 0;
		byte[] bRecvData = null;
		int offset = 0;
		int readByteCount = 0;
		int readCount = 0;

		if ((objIS != null) && (objOS != null)) {
			try {
				recvDataLen = objIS.readInt();  
			} catch(SocketException e) {
				MyLog.w(TAG, "recvDataLen SocketException -: " + e.getMessage());				
			} catch (IOException e) {
				MyLog.w(TAG, "IOException : null input Socket..." + e.getMessage());
				objIS = null;
				return null;
			} catch(Exception e) {
				MyLog.w(TAG, "General Exception ..." + e.getMessage());
				objIS = null;
				return null;
			}

			try {
				opcode = objIS.readInt(); 
				crypto = objIS.readByte();
			} catch(EOFException e) {
				MyLog.w(TAG, "opcode EOFException -: " + e.getMessage());					
			} catch (IOException e) {
				MyLog.w(TAG, "IOException : null input Socket..." + e.getMessage());
				objIS = null;
				return null;
			} catch(Exception e) {
				MyLog.w(TAG, "General Exception ..." + e.getMessage());
				objIS = null;
				return null;
			}

			recvDataLen -= 4;
			totalLen = recvDataLen;
			mEngineStatus = SEND_START;

			MyLog.d(TAG, "opcode== " + opcode);

			if (		   		(opcode == DataManagerApp.OP_RESPONSE_LGE_NLP_CA)) {
				bRecvData = null;
				offset = 0;
				readByteCount = 0;
				readCount = 0;
				ByteArrayOutputStream received = new ByteArrayOutputStream();

				try {
					readPayload(received, recvDataLen);
				} catch(IOException e) {
					MyLog.w(TAG, "IOException:" + e.getMessage());
					return null;
				} catch (Exception e) {
					MyLog.w(TAG, "General Exception at objIS.read()..." + e.getMessage());
					objIS = null;
					return null;
				}
				bRecvData = received.toByteArray();

				String msg = ConvertInputDataResponse(bRecvData, crypto);
				MyLog.d(TAG, msg);

				MyLog.d(TAG, "----[setInputDataResponse]");
				return msg;                    
			} else {
				return null;
			}
		} else {
			return null;
		}
	}


	/**
	 * One sender pass. Before the stop flag it sends at most one chunk. After it, it sends full
	 * chunks until the buffer yields none or a short end-point tail, then any leftover under one
	 * chunk, then the end-of-data frame. A failure on the last piece or the end frame reports an
	 * error result and closes the session from this thread.
	 */
	private void sendPCM() throws Exception {
		int pcmLength = packet_size;
		int sendpcmLength = 0;
		int initFileSize = 0;

		// Once the server has reported the end of voicing nothing more is sent, not even the
		// end-of-data frame.
		if(receivedEpdEnd) {
			return;
		}

		if (!mPcmStop) {
			try {
				byte[] bData = null;
				bData = getDataFromBufferToSend();                
				if (bData != null) {
					MyLog.d(TAG, "sendPCM() bData len1 = " + bData.length);
					sendPCMDATA2(bData);

				} else {
					Thread.sleep(1);
				}
			} catch (Exception e) { 
				// The chunk has already been taken from the buffer, so after a logged failure it
				// is not retried.
				MyLog.w(TAG, "sendPCM:"+e.getMessage());
			}
			return;
		}

		MyLog.d(TAG, "start sendPCM():" + mPcmStop); 

		while(true) {
			try {
				byte[] bData = getDataFromBufferToSend();
				if (bData != null) {
					MyLog.d(TAG, "sendPCM(last) bData = " + bData.length);
					sendPCMDATA2(bData);
				}

				// The drain stops when no full chunk is left, or right after the end-point tail,
				// which is shorter than a chunk, has been sent.
				if (bData == null) {
					break;                            
				} else if (bData.length  < PCM_CHUNK_SIZE ) {
					break;
				}
			} catch (Exception e) { 
				MyLog.w(TAG, "sendPCM:"+e.getMessage());
				// A failed chunk here ends the pass without an end frame, and the sender loop then
				// exits because the stop flag is set.
				return;
			}
		}

		try {
			byte[] bData = null;
			bData = getDataFromBufferToSendFinal(); //last send

			// This picks up 1 to 1023 unwrapped bytes that getDataFromPcmBuffer would not return
			// as a full chunk.
			if (bData != null) {
				sendPCMDATA2(bData);                      
			}

			MyLog.d(TAG, "Call sendEOF(), mPcmStop :" + mPcmStop);
			sendEOF();//last send
		} catch (Exception e) { // SocketException, SocketTimeoutException
			MyLog.w(TAG, "send EOF Exception : " + e.getMessage());
			String[] resultArray = new String[1];
			resultArray[0] = "Error Send Data!";
			// The error is reported on the sender thread; onSocketClose, called next, skips
			// joining this thread.
			mEventListener.onResult(resultArray, null, 0.0f, null, 1);
			onSocketClose();
			return;
		}
	}

	/**
	 * Wraps one audio chunk, encoded first when encrypt is 1, in a 13-byte header whose length
	 * field is 9 plus the size after encoding, and whose last four bytes repeat that size. With
	 * encrypt at 0, a 1024-byte chunk would give 1033 in the length field and a 1037-byte frame.
	 */
	private int sendPCMDATA2(byte[] bData) throws Exception {
		byte[] bHeader = new byte[13];  // len(4) + type(4) + encrypt(1) + packet_size(4)
		int index = 0;

		if(encrypt == 1) {
			bData = EncodeData(bData);
		}

		if(SAVE_RAW_DATA_BUFFER)    	
		{
			FileOutputStream fos_base64 = new FileOutputStream("/sdcard/speech/" + mServcieID +  "_Base64.txt", true);
			fos_base64.write(bData);
			fos_base64.close();
		}
		int len = 9 + bData.length;
		int message_type = DataManagerApp.OP_PCM_DATA;

		//set bHeader
		bHeader[index++] = (byte)((len & 0xff000000L) >> 24);
		bHeader[index++] = (byte)((len & 0xff0000L) >> 16);
		bHeader[index++] = (byte)((len & 0xff00L) >> 8);
		bHeader[index++] = (byte)((len & 0xffL));

		bHeader[index++] = (byte)((message_type & 0xff000000L) >> 24);
		bHeader[index++] = (byte)((message_type & 0xff0000L) >> 16);
		bHeader[index++] = (byte)((message_type & 0xff00L) >> 8);
		bHeader[index++] = (byte)((message_type & 0xffL));

		bHeader[index++]  = encrypt;

		bHeader[index++] = (byte)((bData.length & 0xff000000L) >> 24);
		bHeader[index++] = (byte)((bData.length & 0xff0000L) >> 16);
		bHeader[index++] = (byte)((bData.length & 0xff00L) >> 8);
		bHeader[index++] = (byte)((bData.length & 0xffL));

		byte[] bMessage = AddByteArray(bHeader, bData);

		objOS.write(bMessage);

		return 0;
	}

	/**
	 * End-of-data marker: a header only, with a length of 0 and no payload; the receiver stores
	 * SEND_END when OP_PCM_EOF_ACK comes back.
	 */
	void sendEOF() throws Exception    {
		byte[] bHeader = new byte[9];
		int index = 0;

		int len = 0;
		int message_type = DataManagerApp.OP_PCM_EOF;
		bHeader[index++] = (byte)((len & 0xff000000L) >> 24);
		bHeader[index++] = (byte)((len & 0xff0000L) >> 16);
		bHeader[index++] = (byte)((len & 0xff00L) >> 8);
		bHeader[index++] = (byte)((len & 0xffL));

		bHeader[index++] = (byte)((message_type & 0xff000000L) >> 24);
		bHeader[index++] = (byte)((message_type & 0xff0000L) >> 16);
		bHeader[index++] = (byte)((message_type & 0xff00L) >> 8);
		bHeader[index++] = (byte)((message_type & 0xffL));

		bHeader[index++]  = encrypt;

		objOS.write(bHeader);
	}

	/**
	 * Header-only acknowledgement with length 0, sent by the receiver as soon as a final result
	 * frame has been read.
	 */
	private void sendResultACK() throws Exception    {
		byte[] bHeader = new byte[9];
		int index = 0;

		int len = 0;
		int message_type = DataManagerApp.OP_RESULT_TEXT_ACK;
		bHeader[index++] = (byte)((len & 0xff000000L) >> 24);
		bHeader[index++] = (byte)((len & 0xff0000L) >> 16);
		bHeader[index++] = (byte)((len & 0xff00L) >> 8);
		bHeader[index++] = (byte)((len & 0xffL));

		bHeader[index++] = (byte)((message_type & 0xff000000L) >> 24);
		bHeader[index++] = (byte)((message_type & 0xff0000L) >> 16);
		bHeader[index++] = (byte)((message_type & 0xff00L) >> 8);
		bHeader[index++] = (byte)((message_type & 0xffL));

		bHeader[index++]  = encrypt;

		objOS.write(bHeader);
	}

	/**
	 * Header-only acknowledgement for partial results; it always returns true, and a write failure
	 * surfaces as an exception.
	 */
	public boolean sendPartialResultACK() throws Exception {
		MyLog.d(TAG, "Send Temp Result ACK");
		byte[] bHeader = new byte[9];
		int index = 0;

		int len = 0;
		int message_type = DataManagerApp.OP_TEMP_RESULT_TEXT_ACK;

		bHeader[index++] = (byte)((len & 0xff000000L) >> 24);
		bHeader[index++] = (byte)((len & 0xff0000L) >> 16);
		bHeader[index++] = (byte)((len & 0xff00L) >> 8);
		bHeader[index++] = (byte)((len & 0xffL));

		bHeader[index++] = (byte)((message_type & 0xff000000L) >> 24);
		bHeader[index++] = (byte)((message_type & 0xff0000L) >> 16);
		bHeader[index++] = (byte)((message_type & 0xff00L) >> 8);
		bHeader[index++] = (byte)((message_type & 0xffL));

		bHeader[index++]  = encrypt;

		MyLog.d(TAG, "Send Temp Result ACK Length = " + bHeader.length);
		objOS.write(bHeader);
		return true;
	}

	/**
	 * Header-only acknowledgement that the receiver sends right after recording start of voicing.
	 */
	private void sendEPDStartACK() throws Exception    {
		byte[] bHeader = new byte[9];
		int index = 0;

		int len = 0;
		int message_type = DataManagerApp.OP_EPD_START_ACK;
		bHeader[index++] = (byte)((len & 0xff000000L) >> 24);
		bHeader[index++] = (byte)((len & 0xff0000L) >> 16);
		bHeader[index++] = (byte)((len & 0xff00L) >> 8);
		bHeader[index++] = (byte)((len & 0xffL));

		bHeader[index++] = (byte)((message_type & 0xff000000L) >> 24);
		bHeader[index++] = (byte)((message_type & 0xff0000L) >> 16);
		bHeader[index++] = (byte)((message_type & 0xff00L) >> 8);
		bHeader[index++] = (byte)((message_type & 0xffL));

		bHeader[index++]  = encrypt;

		objOS.write(bHeader);
	}

	/**
	 * Header-only acknowledgement that the receiver sends after recording end of voicing and
	 * stopping the audio.
	 */
	private void sendEPDEndACK() throws Exception    {
		byte[] bHeader = new byte[9];
		int index = 0;

		int len = 0;
		int message_type = DataManagerApp.OP_EPD_END_ACK;
		bHeader[index++] = (byte)((len & 0xff000000L) >> 24);
		bHeader[index++] = (byte)((len & 0xff0000L) >> 16);
		bHeader[index++] = (byte)((len & 0xff00L) >> 8);
		bHeader[index++] = (byte)((len & 0xffL));

		bHeader[index++] = (byte)((message_type & 0xff000000L) >> 24);
		bHeader[index++] = (byte)((message_type & 0xff0000L) >> 16);
		bHeader[index++] = (byte)((message_type & 0xff00L) >> 8);
		bHeader[index++] = (byte)((message_type & 0xffL));

		bHeader[index++]  = encrypt;

		objOS.write(bHeader);
	}

	/**
	 * Returns the speechList strings of a JSON result, or null when the text is not valid JSON.
	 * Only ParseException is handled, so a missing speechList or a top level that is not an object
	 * throws to the caller; in the receiver thread that becomes an error result.
	 */
	private String[] parseResult(String jsonResult) {
		JSONParser parser = new JSONParser();
		JSONArray jsonResultArray = null;
		String[] resultArray = null;

		try {
			Object obj = parser.parse(jsonResult);
			JSONObject jsonObject = (JSONObject) obj;
			jsonResultArray = (JSONArray) jsonObject.get("speechList");
			int size = jsonResultArray.size();
			resultArray = new String[size];
			for(int i=0; i<size; i++) {
				resultArray[i] = (String) jsonResultArray.get(i);
			}
		} catch (org.json.simple.parser.ParseException e) {
			MyLog.d(TAG, "JSONParser  :"+e);
		}

		return resultArray;
	}

	/**
	 * Reads confList as whole numbers: json-simple yields integers as Long, and each one is
	 * narrowed to int. It returns null when the list is absent or the text does not parse.
	 */
	private int[] parseConf(String jsonResult) {
		JSONParser parser = new JSONParser();
		JSONArray jsonResultArray = null;
		int[] confArray = null;
		long conf = 0;

		try {
			Object obj = parser.parse(jsonResult);
			JSONObject jsonObject = (JSONObject) obj;
			jsonResultArray = (JSONArray) jsonObject.get("confList");
			if(jsonResultArray == null) {
				return null;
			}
			int size = jsonResultArray.size();
			confArray = new int[size];
			for(int i=0; i<size; i++) {
				conf = (Long) jsonResultArray.get(i);
				confArray[i] = (int) conf;
			}
		} catch (ParseException e) {
			MyLog.w(TAG, "ParseException:"+e.getMessage());
		}

		return confArray;
	}

	/**
	 * Returns -1.0 when taggingResult or its pitch is missing, and 0 when the text does not parse.
	 * The pitch must be a JSON number with a fraction or exponent, because json-simple yields
	 * Double only for those and the cast expects one.
	 */
	private double parsePitch(String jsonResult) {
		JSONParser parser = new JSONParser();
		double pitch = 0;

		try {
			Object obj = parser.parse(jsonResult);
			JSONObject jsonObject = (JSONObject) obj;
			JSONObject jsonSubObject = (JSONObject) jsonObject.get("taggingResult");
			if(jsonSubObject == null) {
				return -1.0;
			}
			boolean isContain = jsonSubObject.containsKey("pitch");
			if(isContain == false) {
				return -1.0;
			}
			pitch = (Double) jsonSubObject.get("pitch");

		} catch (ParseException e) {
			MyLog.w(TAG, "ParseException:"+e.getMessage());
		}

		return pitch;
	}

	/**
	 * Returns null when the text does not parse or when taggingResult or its gender is missing.
	 */
	private String parseGender(String jsonResult) {
		JSONParser parser = new JSONParser();
		String gender = null;

		try {
			Object obj = parser.parse(jsonResult);
			JSONObject jsonObject = (JSONObject) obj;
			JSONObject jsonSubObject = (JSONObject) jsonObject.get("taggingResult");
			if(jsonSubObject == null) {
				return null;
			}
			boolean isContain = jsonSubObject.containsKey("gender");
			if(isContain == false) {
				return null;
			}
			gender = (String) jsonSubObject.get("gender");

		} catch (ParseException e) {
			MyLog.w(TAG, "ParseException:"+e.getMessage());
		}

		return gender;
	}

	/**
	 * Decodes a final-result payload and reports it through onResult. The payload is a 4-byte
	 * count and that many entries, each a 4-byte length and that many bytes (Base64 encrypted text
	 * when crypto is 1), and each decoded entry is followed by a newline. Example with crypto 0: a
	 * count of 1, a length of 17 and the 17 bytes of {"speechList":[]} give that text plus a
	 * newline.
	 */
	private void getResult(byte[] bResult, int error, byte crypto) {
		int Count = 0;
		int index = 0;
		int value = 0;                
		int withCount = 1;
		StringBuffer resultStr = new StringBuffer();

		MyLog.d (TAG, "DataManager.getResult() with error:"+error);   	

		// The bResult parameter is the payload and hides the boolean field of the same name; on
		// this error path it may be null and is never read.
		if (error > 0) {
			String[] resultArray = new String[1];
			resultArray[0] = "Error:Result Count 0";
			mEventListener.onResult(resultArray, null, 0.0f, null, 1);
			return;
		}

		// mWith_SR is 0 unless changed elsewhere, so normally only one result group is read.
		if(mWith_SR == 1) {
			withCount = 2;         				
		}

		for (int i=0; i<withCount; i++) {
			value = 0;
			// With two groups and an empty first group (count 0), the second count is read at
			// offset 4, directly after the first count.
			if((i == 1) && (Count < 1))
			{
				index = 4;
			}                 

			for (int j = 0; j < 4; j++) {
				value += (bResult[j+index] & 0xff) << (8 * (3 - j));
			}
			Count = value;
			if (Count < 1) {
				resultStr.append("Error : ");
				resultStr.append("Result Count 0");
				continue;
			} else {
				index+=4; //move start position
				if(i != 0)
				{
					// The second group is preceded by a separator that contains the device id.
					resultStr.append("<VR>" + MyDevice.getDeviceId() + "<SR>");
				}
			}                    
			
			for (int j=0; j<Count; j++) {
				value = 0;
				// Each entry advances index by 4 plus its length; an entry whose bytes do not fit
				// in the payload or do not decode becomes the conversion-error text.
				for (int k = 0; k < 4; k++) {
					value += (bResult[k+index] & 0xff) << (8 * (3 - k));
				}
				index+=4;
				String data;

				try {
					byte[] resultTextByte = new byte[value];
					System.arraycopy(bResult, index, resultTextByte, 0, value);
					if (crypto == 1) { 
						// Encrypted entries arrive as Base64 text, and DecodeData turns them back
						// into plain UTF-8 bytes.
						resultTextByte = DecodeData(new String(resultTextByte));    
					}
					data = new String(resultTextByte,"UTF-8");
				} catch (Exception e) {
					data = "Conver Error";
				}

				index+=value;

				resultStr.append(data);
				resultStr.append("\n");
			}
		}

		String result = resultStr.toString();
		MyLog.d (TAG, "json result:"+resultStr.toString());

		// NLP mode passes the joined text unparsed, with null confidences, a pitch of 0 and a null
		// gender.
		if(nlp_mode == true) {
			String[] resultArray = new String[1];
			resultArray[0] = result;
			mEventListener.onResult(resultArray, null, 0.0f, null, error);
		}

		else{
			String[] resultArray = parseResult(result);
			int[] confArray = parseConf(result);               	
			double pitch = parsePitch(result);
			String gender = parseGender(result);

			mEventListener.onResult(resultArray, confArray, pitch, gender, error);
		}                
		
	}

	/**
	 * Same payload decoding as getResult, always with one group; the joined text is parsed for
	 * speechList and the result goes to onAsrResult.
	 */
	private void getResultASR(byte[] bResult, int error, byte crypto) {
		int Count = 0;
		int index = 0;
		int value = 0;
		int withCount = 1;
		StringBuffer resultStr = new StringBuffer();

		if (error > 0) {
	    	String[] resultArray = new String[1];
    		resultArray[0] = "Error: Result Count 0";
	    	mEventListener.onAsrResult(resultArray, error);
	    	return;
		}

		for (int i=0; i<withCount; i++) {
			value = 0;
			if((i == 1) && (Count < 1)) {
				index = 4;
			}

			for (int j = 0; j < 4; j++) {
				value += (bResult[j+index] & 0xff) << (8 * (3 - j));
			}
			Count = value;
			if (Count < 1) {
				resultStr.append("Error : ");
				resultStr.append("Result Count 0");
				continue;
			} else {
				index+=4; //move start position
				if(i != 0)	{
					resultStr.append("<VR>" + MyDevice.getDeviceId() + "<SR>");
				}
			}                    

			for (int j=0; j<Count; j++) {
				value = 0;
				for (int k = 0; k < 4; k++) {
					value += (bResult[k+index] & 0xff) << (8 * (3 - k));
				}
				index+=4;

				String data;
				try {
					byte[] resultTextByte = new byte[value];
					System.arraycopy(bResult, index, resultTextByte, 0, value);
					if (crypto == 1) { 
						resultTextByte = DecodeData(new String(resultTextByte));    
					}
					data = new String(resultTextByte,"UTF-8");
				} catch (Exception e) {
					data = "Conver Error";
				}

				index+=value;

				resultStr.append(data);
				resultStr.append("\n");
			}
		}

		MyLog.d(TAG, "onAsrResult resultStr:"+resultStr);

		String result = resultStr.toString();
		String[] resultArray = parseResult(result);

		mEventListener.onAsrResult(resultArray, error);

	}

	/**
	 * Same decoding as getResultASR; the parsed speechList goes to onKeywordResult.
	 */
	private void getResultKEYWORD(byte[] bResult, int error, byte crypto) {
		int Count = 0;
		int index = 0;
		int value = 0;
		int withCount = 1;
		StringBuffer resultStr = new StringBuffer();
		
		if (error > 0) {
	    	String[] resultArray = new String[1];
    		resultArray[0] = "Error: Result Count 0";
	    	mEventListener.onKeywordResult(resultArray, error);
	    	return;
		}

		for (int i=0; i<withCount; i++) {
			value = 0;
			if((i == 1) && (Count < 1)) {
				index = 4;
			}

			for (int j = 0; j < 4; j++) {
				value += (bResult[j+index] & 0xff) << (8 * (3 - j));
			}
			Count = value;
			if (Count < 1) {
				resultStr.append("Error : ");
				resultStr.append("Result Count 0");
				continue;
			} else {
				index+=4; //move start position
				if(i != 0)	{
					resultStr.append("<VR>" + MyDevice.getDeviceId() + "<SR>");
				}
			}                    

			for (int j=0; j<Count; j++) {
				value = 0;
				for (int k = 0; k < 4; k++) {
					value += (bResult[k+index] & 0xff) << (8 * (3 - k));
				}
				index+=4;

				String data;
				try {
					byte[] resultTextByte = new byte[value];
					System.arraycopy(bResult, index, resultTextByte, 0, value);
					if (crypto == 1) { 
						resultTextByte = DecodeData(new String(resultTextByte));    
					}
					data = new String(resultTextByte,"UTF-8");
				} catch (Exception e) {
					data = "Conver Error";
				}

				index+=value;

				resultStr.append(data);
				resultStr.append("\n");
			}
		}

		MyLog.d(TAG, "onKeywordResult resultStr:"+resultStr);

		String result = resultStr.toString();
		String[] resultArray = parseResult(result);

		mEventListener.onKeywordResult(resultArray, error);
	}

	/**
	 * Same decoding as getResult, but the joined text is handed unparsed to onPartialResult as the
	 * single array element.
	 */
	public void getPartialResult(byte[] bResult, int error, byte crypto) {
		int Count = 0;
		int index = 0;
		int value = 0;                
		int withCount = 1;
		StringBuffer resultStr = new StringBuffer();

		if (error > 0) {
	    	String[] resultArray = new String[1];
    		resultArray[0] = "Error: Result Count 0";
	    	mEventListener.onPartialResult(resultArray, error);
	    	return;
		}

		for (int i=0; i<withCount; i++) {
			value = 0;
			if((i == 1) && (Count < 1)) {
				index = 4;
			}

			for (int j = 0; j < 4; j++) {
				value += (bResult[j+index] & 0xff) << (8 * (3 - j));
			}
			Count = value;
			if (Count < 1) {
				resultStr.append("Error : ");
				resultStr.append("Result Count 0");
				continue;
			} else {
				index+=4; //move start position
				if(i != 0)	{
					resultStr.append("<VR>" + MyDevice.getDeviceId() + "<SR>");
				}
			}                    

			for (int j=0; j<Count; j++) {
				value = 0;
				for (int k = 0; k < 4; k++) {
					value += (bResult[k+index] & 0xff) << (8 * (3 - k));
				}
				index+=4;

				String data;
				try {
					byte[] resultTextByte = new byte[value];
					System.arraycopy(bResult, index, resultTextByte, 0, value);
					if (crypto == 1) { 
						resultTextByte = DecodeData(new String(resultTextByte));    
					}
					data = new String(resultTextByte,"UTF-8");
				} catch (Exception e) {
					data = "Conver Error";
				}

				index+=value;

				resultStr.append(data);
				resultStr.append("\n");
			}
		}

		MyLog.d(TAG, "onPartialResult resultStr:"+resultStr);
		
		String[] resultArray = new String[1];
		resultArray[0] = resultStr.toString();

		mEventListener.onPartialResult(resultArray, error);
		
	}

	/**
	 * The payload is a 4-byte length and that many bytes of service id, decoded when crypto is 1;
	 * on any failure mServcieID keeps its previous value.
	 */
	private void setServiceId(byte[] bData, byte crypto) {
		int index = 0;

		int service_id_length = 0;
		for (int i = 0; i < 4; i++) {
			service_id_length += (bData[i + index] & 0xff) << (8 * (3 - i));
		}
		index+=4;

		String ServiceId;
		try {
			// The id is first read as the raw text, which is Base64 when encrypted; with crypto 1
			// it is then decoded to the plain id.
			ServiceId = new String(bData, index, service_id_length, "UTF-8"); 
			MyLog.d(TAG, "ServiceId:"+ServiceId);

			if (crypto == 1) { 
				bData = DecodeData(ServiceId); 
				ServiceId = new String(bData,0,bData.length,"UTF-8");    
			} 

			mServcieID = ServiceId;
		} catch (Exception e) {
			ServiceId = "Conver Error";
		}
	}

	/**
	 * Same single length-prefixed field as setServiceId, returned as text, or "Convert Error" when
	 * reading or decoding fails.
	 */
	private String ConvertByteData(byte[] bData, byte crypto) {
		int index = 0;

		int data_length = 0;
		for (int i = 0; i < 4; i++) {
			data_length += (bData[i + index] & 0xff) << (8 * (3 - i));
		}
		index+=4;

		String StringData;
		try {
			StringData = new String(bData, index, data_length, "UTF-8");
			if (crypto == 1) { 
				bData = DecodeData(StringData); 
				StringData = new String(bData,0,bData.length,"UTF-8");    
			}
		} catch (Exception e) {
			StringData = "Convert Error";
		}

		return StringData;
	}

	/**
	 * Payload layout: a length-prefixed service id, a 4-byte status code, a length-prefixed
	 * message and, only when the code is 200, a length-prefixed result text; each text is decoded
	 * when crypto is 1. Any other code returns ERROR_, the code, an underscore and the message, so
	 * 404 with the message none gives ERROR_404_none.
	 */
	private String ConvertInputDataResponse(byte[] bData, byte crypto) {
		int index = 0;
		int data_length = 0;
		String service_id = null;
		int errorcode = 0;
		String error_msg = null;
		String resultText = null;
		byte[] bDataTemp;

		for (int i=0; i<bData.length; i++) {
		}

		for (int i = 0; i < 4; i++) {
			data_length += (bData[i + index] & 0xff) << (8 * (3 - i));
		}
		index+=4;

		try {
			service_id = new String(bData, index, data_length, "UTF-8");
			if (crypto == 1) { 
				bDataTemp = DecodeData(service_id); 
				service_id = new String(bDataTemp,0,bDataTemp.length,"UTF-8");    
			}
		} catch (Exception e) {
			service_id = "ERROR_Convert";
		}
		MyLog.d(TAG, "service_id:" + service_id);

		// Skips the service id's raw bytes by the length read from the frame, which for encrypted
		// ids is the encoded length, not the decoded one.
		index+=data_length;
		for (int i = 0; i < 4; i++) {
			errorcode += (bData[i + index] & 0xff) << (8 * (3 - i));
		}
		MyLog.d(TAG, "errorcode:" + errorcode);
		index+=4;

		data_length = 0;
		for (int i = 0; i < 4; i++) {
			data_length += (bData[i + index] & 0xff) << (8 * (3 - i));
		}
		MyLog.d(TAG, "data_length:" + data_length);
		index+=4;

		try {
			error_msg = new String(bData, index, data_length, "UTF-8");
			if (crypto == 1) { 
				bDataTemp = DecodeData(error_msg); 
				error_msg = new String(bDataTemp,0,bDataTemp.length,"UTF-8");    
			}
		} catch (Exception e) {
			error_msg = "ERROR_Convert";
		}

		MyLog.d(TAG, "error_msg:" + error_msg);

		if (errorcode != 200) {
			return "ERROR_" + errorcode + "_" + error_msg;
		} else {
			index+=data_length;
			data_length = 0;
			for (int i = 0; i < 4; i++) {
				data_length += (bData[i + index] & 0xff) << (8 * (3 - i));
			}
			MyLog.d(TAG, "data_length:" + data_length);
			index+=4;

			try {
				resultText = new String(bData, index, data_length, "UTF-8");
				if (crypto == 1) { 
					bDataTemp = DecodeData(resultText); 
					resultText = new String(bDataTemp,0,bDataTemp.length,"UTF-8");    
				}
			} catch (Exception e) {
				resultText = "ERROR_Convert";
			}

			MyLog.d(TAG, "resultText:" + resultText);
		}

		return resultText;
	}

	/**
	 * Array form used by the receiver thread; when the stream ends early the array is shorter than
	 * length.
	 */
	private byte[] readPayload(int length) throws IOException {
		ByteArrayOutputStream received = new ByteArrayOutputStream();
		readPayload(received, length);
		return received.toByteArray();
	}

	// reads up to length bytes in chunks, growing only with the data that actually arrives
	private void readPayload(ByteArrayOutputStream received, int length) throws IOException {
		byte[] chunk = new byte[PCM_CHUNK_SIZE];
		int remaining = length;
		while (remaining > 0) {
			// It never asks for more than is still expected, so bytes of the next frame stay in
			// the stream.
			int readCount = objIS.read(chunk, 0, remaining < PCM_CHUNK_SIZE ? remaining : PCM_CHUNK_SIZE);
			// End of stream ends the read early without an exception.
			if (readCount == -1) {
				break;
			}
			received.write(chunk, 0, readCount);
			remaining -= readCount;
		}
	}

	/**
	 * Concatenates header and body into a new array of their combined length, so each frame can be
	 * written with one call.
	 */
	private static byte[] AddByteArray(byte[] header, byte[] body) 
	{
		int i, j;
		int sizeHeader = header.length;
		int sizeBody = body.length;
		int MsgSize = sizeHeader+sizeBody;

		byte[] msg = new byte[MsgSize];

		for(i=0; i<sizeHeader; i++){
			msg[i] = header[i];
		}

		for(j=0; j<sizeBody; j++){
			msg[j+sizeHeader] = body[j];
		}

		return msg;
	}
}
