/*
 * Moves file bytes between content URIs and streams, with optional rate limiting and progress
 * callbacks. readToStream copies a content URI's data, starting at a byte offset, into a caller's
 * stream. writeFromStream copies a stream into a content URI, writing from the offset when it is
 * positive, or discards the data when the URI is null. Both loops copy in 20480-byte chunks,
 * report progress to the listener with phase 1 before the loop, 2 after each chunk and 3 in a
 * finally block, and call throttle after each chunk. throttle shares the maxSpeed, startTime,
 * startBytes and cancelled fields; subclasses supply open and connect.
 */
package app.net.transfer;

import android.content.Context;
import android.net.Uri;

import app.TransferController.TransferEventListener;
import app.storage.DocumentFileUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class TransferTask {
	public Context context;
	
	public TransferTask(Context context){
		this.context = context;
	}
	
	public interface ProgressListener2 {
	}
	/**
	 * Must be a TransferEventListener when non-null, since every progress call casts it to that
	 * type.
	 */
	public ProgressListener2 listener;
	
	@SuppressWarnings("resource")
	public final long readToStream(Uri uri, long offset, long size, URL url, OutputStream out){
		try {
			InputStream in = context.getContentResolver().openInputStream(uri);
			long skipped = 0;
			// skip may return 0 before the end of the stream, so a single read() then advances one
			// byte or detects the end, which throws rather than looping forever.
			while(skipped < offset){
				long n = in.skip(offset - skipped);
				if(n <= 0){
					if(in.read() < 0)throw new IOException("Unexpected end of stream");
					n = 1;
				}
				skipped += n;
			}
			in = new BufferedInputStream(in, 81920);

			byte buffer[] = new byte[20480];
			int length;
			// len tracks the absolute file position, so progress reports positions; the return
			// subtracts offset to give the bytes copied by this call, e.g. offset 1000 plus 500
			// bytes read returns 500.
			long len = offset;
			if(listener != null)((TransferEventListener)listener).onProgress(url, uri, len, size, 1);
			try {
				while((length = in.read(buffer, 0, 20480)) >= 0){
					out.write(buffer, 0, length);
					
					len += length;
					if(listener != null)((TransferEventListener)listener).onProgress(url, uri, len, size, 2);
					
					throttle(len);
				}
			} finally {
				// Runs even when copying fails, so the listener always gets phase 3; close errors
				// are swallowed so they don't replace the original exception.
				if(listener != null)((TransferEventListener)listener).onProgress(url, uri, len, size, 3);
				try{
					in.close();
					out.close();
				}catch (IOException e) {}
			}
			
			return len - offset;
		} catch (IOException e) {
			// this method declares no checked exceptions, so I/O errors are rethrown unchecked
			throw sneakyThrow(e);
		}
	}

	public final long writeFromStream(URL url, InputStream in, Uri uri, long offset, long totalSize) throws IOException {
		OutputStream out;
		if(uri != null){
			if(!DocumentFileUtils.exists(context, uri)){
				if(!DocumentFileUtils.ensureExists(context, uri, true)){
					throw new IOException("Failed to create file");
				}
			}
			// Mode "wa" opens for append when a positive offset is given, "w" otherwise.
			out = context.getContentResolver().openOutputStream(uri, offset > 0? "wa" : "w");
			// Requires the resolver's stream to be a FileOutputStream, else a ClassCastException;
			// the channel is positioned at offset so writes land there.
			FileChannel ch = ((FileOutputStream) out).getChannel();
			if(offset > 0){
				ch.position(offset);
			}
			out = new BufferedOutputStream(Channels.newOutputStream(ch), 81920);
		}else{
			// With no URI the bytes are read, counted and dropped, so progress and throttling
			// still run.
			out = new OutputStream() {
				@Override
				public final void write(int b) {}
			};
		}
		
		byte buffer[] = new byte[20480];
		int length;
		long len = offset;
		if(listener != null)((TransferEventListener)listener).onProgress(url, uri, len, totalSize, 1);
		try {
			while((length = in.read(buffer, 0, 20480)) >= 0){
				out.write(buffer, 0, length);
				
				len += length;
				if(listener != null)((TransferEventListener)listener).onProgress(url, uri, len, totalSize, 2);
				
				throttle(len);
			}
			// Flushing inside the try lets a failure writing buffered bytes propagate, because the
			// close in finally swallows its own IOException.
			out.flush();
		} finally {
			if(listener != null)((TransferEventListener)listener).onProgress(url, uri, len, totalSize, 3);
			try{
				out.close();
				in.close();
			}catch (IOException e) {}
		}
		
		return len - offset;
	}
	
	public abstract void open(URL url, Uri uri, long totalSize) throws IOException;
	
	/**
	 * Inner non-static class, so constructing it needs a TransferTask instance.
	 */
	public final class ResponseCodeException extends IOException {
		public ResponseCodeException(int responseCode) {
			super("response code: " + responseCode);
		}
	}
	public abstract void connect(Uri uri, long offset, long length, long totalSize, URL url) throws IOException;

	/**
	 * In this class only throttle reads this flag; setting it cuts a throttle wait short.
	 */
	public AtomicBoolean cancelled = new AtomicBoolean();
	public void cancel(){
		cancelled.set(true);
	}
	
	public long maxSpeed;// bytes/s
	public void setMaxSpeed(long bytesPerSecond) {
		this.maxSpeed = bytesPerSecond;
	}
	
	public long startTime;
	public long startBytes;
	/**
	 * Measures the average rate since a baseline and sleeps in 100 ms steps, at most 100 times,
	 * until it is at or under maxSpeed or the task is cancelled; startBytes 0 means no baseline
	 * yet. E.g. 2,000,000 bytes after 1000 ms gives 2000 * 1000 = 2,000,000 B/s, so with maxSpeed
	 * 1,000,000 it sleeps until about 2000 ms have passed.
	 */
	public final void throttle(long position) {
		// maxSpeed 0 means unlimited; clearing startBytes makes a later nonzero limit start from a
		// fresh baseline.
		if(maxSpeed == 0){
			startBytes = 0;
			return;
		}
		
		if(startBytes == 0) {
			startTime = System.currentTimeMillis();
			startBytes = position;
		}
		
		int count = 0;
		while(count < 100){
			if(cancelled.get())break;
			
			long duration = System.currentTimeMillis() - startTime;
			if(duration == 0)break;
			if((position - startBytes) / duration * 1000 <= maxSpeed)break;
			
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			count++;
		}
	}
    
    /**
     * Parses an HTTP-date string 
     * @param date is the date string in the format "EEE, dd MMM yyyy HH:mm:ss zzz" (e.g. "Sun, 04 Jul 2010 16:00:00 GMT")
     * @return the number of milliseconds since January 1, 1970, 00:00:00 GMT when the date was parsed, 
     *         or 0 if the date string is invalid.
     */
    public static long parseHttpDate(String date){
    	// The zone comes from the string's zzz field; creating a formatter per call avoids sharing
    	// a SimpleDateFormat, which is not thread-safe.
    	SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", java.util.Locale.ENGLISH);
		try {
			return sdf.parse(date).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return 0;
    }
    
	public static String formatHttpDate(long time){
		// Formats in GMT with an unpadded day and appends " GMT" as text, e.g. 0 gives "Thu, 1 Jan
		// 1970 00:00:00 GMT".
		SimpleDateFormat sdf = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss", java.util.Locale.ENGLISH);
		sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
		return sdf.format(new Date(time)) + " GMT";
	}

	// rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
