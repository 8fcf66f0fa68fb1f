/*
 * Tracks one file-transfer session with a server by exchanging JSON state messages and rebuilding
 * local state from each reply. syncState posts to the "send" or "recv" path, as chosen by the
 * constructor, resolved against url, which must be set beforehand. It keeps the first reply as
 * registration, rebuilds remoteFiles, clamps sentOffsets, picks a transfer mode and copies the
 * server's state, retry, parallel and key values. When the state becomes transfer it creates a new
 * task of the type the mode selects and passes maxSpeed on; cancel or fail drops the task.
 */
package d.i.b.a.session;

import android.content.Context;
import android.text.TextUtils;

import app.device.DeviceInfo;
import app.net.transfer.BaseTransferTask;
import app.net.transfer.LocalServerTransfer;
import app.net.transfer.ParallelTransfer;

import java.io.IOException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransferSession extends JsonHttpClient {
	public String key;
	public String state;
	public boolean noRetry, direct, parallel;
	public boolean failed;
	
	public String direction; // "recv" or "send"
	public static final class TransferMode {
		public static final int DEFAULT = 1;
		public static final int PASSIVE = 2;
		public static final int SERVER_IP = 3;
		public static final int[] VALUES = { DEFAULT, PASSIVE, SERVER_IP };

		protected TransferMode(){}
	}
	
	public int mode = TransferMode.DEFAULT;
	public int parallelNumber;
	/**
	 * One entry per remote file, resized and lowered to the server's sent count on each sync.
	 */
	public long[] sentOffsets = new long[0];
	public long maxSpeed;
	public long startTime, duration;
	public Set<String> blackList = new HashSet<>();
	
	public boolean aborted;
	/** The server's first answer to this session; null until the session is registered. */
	public JSONObject registration;
	/** The command last sent by sendCommand. */
	public String command;
	
	public URL url;
	
	public BaseTransferTask transferTask;
	
	public Context context;
	
	public static class FileEntry {
		public final String name;
		public final long size;
		public final long modifiedTime;

		public FileEntry(String name, long size, long modifiedTime) {
			this.name = name;
			this.size = size;
			this.modifiedTime = modifiedTime;
		}
	}
	
	public FileEntry[] localFiles;
	
	public static final class RemoteFile extends FileEntry {
		public final String url;
		public final long sentBytes;

		public RemoteFile(String name, String url, long size, long sentBytes, long modifiedTime) {
			super(name, size, modifiedTime);
			this.url = url;
			this.sentBytes = sentBytes;
		}
		
		@Override
		public final boolean equals(Object o) {
			// Equal only when url, name, size, sent bytes and time all match; a null url in this
			// entry makes the call throw.
			return !(o instanceof RemoteFile) ? false : this.url.equals(((RemoteFile) o).url) && this.name.equals(((RemoteFile) o).name) && this.size == ((RemoteFile) o).size && this.sentBytes == ((RemoteFile) o).sentBytes && this.modifiedTime == ((RemoteFile) o).modifiedTime;
		}
	}
	public RemoteFile[] remoteFiles;
	
	public final RemoteFile getRemoteFile(int index) {
		// Null when the last sync had no file list; an out-of-range index throws.
		return remoteFiles != null ? remoteFiles[index] : null;
	}
	
	@Override
	public final void disconnect() {
		super.disconnect();
		if(transferTask != null){
			transferTask.cancel();
		}
	}
	
	public final void setMaxSpeed(long maxSpeed) {
		this.maxSpeed = maxSpeed;
		// Applied now if a task exists; tasks created later get it in syncState.
		if(transferTask != null){
			transferTask.setMaxSpeed(this.maxSpeed);
		}
	}

	public TransferSession(Context context, String key, FileEntry[] localFiles){
		this.context = context;
		this.key = key;
		this.direction = "send";
		this.localFiles = localFiles;
	}
	
	public TransferSession(Context context, String key){
		this.context = context;
		this.key = key;
		this.direction = "recv";
	}
	
	public final void sendCommand(String cmd, String cause, DeviceInfo info) throws IOException, JSONException {
		command = cmd;
		syncState(cmd, cause, info);
	}

	public final void reportState(String state, String cause) throws IOException, JSONException {
		syncState(state, cause, new DeviceInfo());
	}

	public void syncState(String specifiedState, String cause, DeviceInfo info) throws IOException, JSONException {
		JSONObject params = new JSONObject();
		params.put("key", key);
		params.put("parallel_transfer", parallel);
		// A null state is sent as "transfer", and this local value is what the failed check below
		// compares against.
		String state = specifiedState == null ? "transfer" : specifiedState;
		params.put("state", state);
		if(!TextUtils.isEmpty(cause)){
			params.put("cause", cause);
		}
		if(credentials != null){
			params.put("device_id", credentials.deviceId);
		}
		if(direct){
			params.put("mode", "direct");
		}
		if(noRetry){
			params.put("no_retry", noRetry);
		}
		if(localFiles != null){
			JSONArray fileArray = new JSONArray();
			for (FileEntry file : localFiles) {
				JSONObject fileJSON = new JSONObject();
				fileJSON.put("name", file.name);
				fileJSON.put("size", file.size);
				fileJSON.put("time", file.modifiedTime);
				fileArray.put(fileJSON);
			}
			params.put("file", fileArray);
		}
		if(blackList.size() > 0){
			JSONArray blackList = new JSONArray();
			for (String peerId : this.blackList) {
				blackList.put(peerId);
			}
			params.put("black_list", blackList);
		}

		JSONObject response = request(new URL(url, direction), params, info);
		if(registration == null){
			registration = response;
		}
		// Cleared first, so a reply without a file list leaves remoteFiles null.
		this.remoteFiles = null;
		if(!response.isNull("file")){
			JSONArray fileArray = response.getJSONArray("file");
			RemoteFile[] remoteFiles = new RemoteFile[fileArray.length()];
			for(int i=0; i < fileArray.length(); i++){
				JSONObject object = (JSONObject) fileArray.get(i);
				String url = object.optString("url", null);
				String name = object.getString("name");
				if(url != null){
					// {SERVER_IP} becomes the host plus any explicit port, e.g. host h with port
					// 8080 gives h:8080; {SERVER_ONLY_IP} becomes the host alone, and only one
					// kind is replaced per url.
					if(url.contains("{SERVER_IP}")){
						String host = this.url.getHost();
						host = this.url.getPort() != -1 ? host + ":" + this.url.getPort() : host;
						url = url.replace("{SERVER_IP}", host);
					}else if(url.contains("{SERVER_ONLY_IP}")){
						String host = this.url.getHost();
						url = url.replace("{SERVER_ONLY_IP}", host);
					}
				}
				// A missing size or sent value becomes -1, a missing time 0.
				long size = object.optLong("size", -1);
				long sentBytes = object.optLong("sent", -1);
				long lastModifiedTime = object.optLong("time", 0);
				
				remoteFiles[i] = new RemoteFile(name, url, size, sentBytes, lastModifiedTime);
			}
			
			{
				this.remoteFiles = remoteFiles;
				// copyOf truncates or zero-pads to the new file count, then each offset is lowered
				// to the server's sent value: old offset 500 with sent 300 becomes 300, and a new
				// slot stays 0 unless sent is -1, which makes it -1.
				this.sentOffsets = Arrays.copyOf(sentOffsets, this.remoteFiles.length);

				for(int i=0; i < sentOffsets.length; i++){
					sentOffsets[i] = Math.min(sentOffsets[i], this.remoteFiles[i].sentBytes);
				}
				// The mode changes only when files are listed; the passive flag picks PASSIVE, but
				// a {SERVER_IP} in the first file's raw JSON url overrides it, since the stored
				// url has already been substituted.
				if(fileArray.length() > 0){
					boolean isLocalServer = response.optBoolean("passive", false);
					mode = isLocalServer ? TransferMode.PASSIVE : TransferMode.DEFAULT;
					if(((JSONObject) fileArray.get(0)).optString("url", "").contains("{SERVER_IP}")){
						mode = TransferMode.SERVER_IP;
					}
				}
			}
		}
		
		this.state = response.optString("state", null);
		this.noRetry = response.optBoolean("no_retry", false);
		this.parallel = response.optBoolean("parallel_transfer", false);
		// Defaults to 5 when the reply omits it.
		this.parallelNumber = response.optInt("parallel_number", 5);
		if(response.has("key")){
			this.key = response.getString("key");
		}
		if(response.has("peer_device_id")){
			response.getString("peer_device_id");
		}
		
		// True only on a change into fail: the state sent was not fail but the reply's state is.
		failed = !"fail".equals(state) && "fail".equals(this.state);
		if("transfer".equals(this.state)){
			// startTime is kept across repeated transfer replies while a task exists; each reply
			// still replaces the task, and after cancel or fail drops the task the next transfer
			// restarts the clock.
			if(transferTask == null){
				startTime = System.currentTimeMillis();
			}
			
			transferTask = mode == TransferMode.PASSIVE ? new LocalServerTransfer(context) : new ParallelTransfer(context);
			transferTask.setMaxSpeed(this.maxSpeed);
		}else if("complete".equals(this.state)){
			duration = System.currentTimeMillis() - startTime;
		}else if("cancel".equals(this.state) || "fail".equals(this.state)){
			transferTask = null;
		}
	}
	
	/**
	 * Marks the session aborted; disconnect also cancels the transfer task.
	 */
	public final void cancel(){
		aborted = true;
		disconnect();
	}
}
