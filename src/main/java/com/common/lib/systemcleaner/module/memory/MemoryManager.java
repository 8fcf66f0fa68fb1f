/*
 * Scans running app processes and services, groups them by package into AppClearInfo entries sized
 * by proportional memory, and clears chosen entries to free RAM. Packages in the ignore list or
 * flagged as system apps are left out of a scan, and white-listed ones are marked FLAG_WHITE.
 * Clearing runs either on a worker thread with UI-thread callbacks or synchronously. Both paths
 * record the optimization time and send each registered OptListener the new used-memory percent.
 */
package com.common.lib.systemcleaner.module.memory;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Debug;
import android.text.TextUtils;
import android.util.Log;

import com.common.lib.systemcleaner.interf.AbsOptimizable;
import com.common.lib.systemcleaner.listener.IExecListener;
import com.common.lib.systemcleaner.listener.IScanListener;
import com.common.lib.systemcleaner.module.memory.bean.AppClearInfo;
import com.common.lib.systemcleaner.module.memory.impl.BlackList;
import com.common.lib.systemcleaner.module.memory.impl.IgnoreList;
import com.common.lib.systemcleaner.module.memory.impl.WhiteList;
import com.common.lib.systemcleaner.time.TimeController;
import com.common.lib.systemcleaner.util.ContextCheckUtil;
import com.common.lib.systemcleaner.util.ThreadUtil;
import com.common.lib.systemcleaner.util.UnitConverter;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class MemoryManager extends
		AbsOptimizable<AppClearInfo, Long> {
	/**
	 * Volatile so the double-checked locking in getInstance never sees a half-built instance.
	 */
	public static volatile MemoryManager mInstance;
	public IList mWhiteList;
	public IList mBlackList;
	public IList mIgnoreList;
	/**
	 * A copy-on-write list lets listeners be added or removed while an optimization loop iterates
	 * over it.
	 */
	public List<OptListener> mListeners = new CopyOnWriteArrayList<OptListener>();

	/**
	 * The white and black lists get the application context while the ignore list gets the context
	 * as passed.
	 */
	public MemoryManager(Context context) {
		mWhiteList = new WhiteList(context.getApplicationContext());
		mBlackList = new BlackList(context.getApplicationContext());
		mIgnoreList = new IgnoreList(context);
	}

	private boolean addBlackItem(String pkgName) {

		return mBlackList.addItem(pkgName);
	}

	private boolean addWhiteItem(String pkgName) {
		return mWhiteList.addItem(pkgName);
	}

	private final boolean extraBlack(String packageName) {
		if (!TextUtils.isEmpty(packageName) && mBlackList != null) {
			return mBlackList.existItem(packageName);
		}
		return false;
	}

	private final boolean extraWhite(String packageName) {
		if (!TextUtils.isEmpty(packageName) && mWhiteList != null) {
			return mWhiteList.existItem(packageName);
		}
		return false;
	}

	/**
	 * Only the first caller's context is used; later contexts are ignored once the instance
	 * exists.
	 */
	public static MemoryManager getInstance(Context context) {
		if (mInstance == null) {
			synchronized (MemoryManager.class) {
				if (mInstance == null) {
					mInstance = new MemoryManager(context);
				}
			}
		}
		return mInstance;
	}

	/**
	 * A package counts as ignored if it is in the ignore list or carries FLAG_SYSTEM. Lookup
	 * errors such as an unknown package are swallowed and yield false.
	 */
	private boolean isIgnore(PackageManager pm, String packageName) {
		if (TextUtils.isEmpty(packageName)) {
			return false;
		}
		if (mIgnoreList.existItem(packageName)) {
			return true;
		}
		try {
			if (pm != null) {
				PackageInfo pi = pm.getPackageInfo(packageName, 0);
				if (pi != null && pi.applicationInfo != null
						&& ((pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0)) {
					return true;
				}
			}
		} catch (Throwable e) {
		}
		return false;
	}

	private boolean removeBlackItem(String pkgName) {

		return mBlackList.removeItem(pkgName);
	}

	private boolean removeWhiteItem(String pkgName) {

		return mWhiteList.removeItem(pkgName);
	}

	public void addListener(OptListener listener) {
		mListeners.add(listener);

	}

	public long getAvailMemory(Context context) {
		return getAvailMemory(context, UnitConverter.SizeType.MEGABYTE);
	}

	/**
	 * Returns 0 when the activity service is unavailable; otherwise availMem, which is in bytes,
	 * is converted to the requested unit.
	 */
	public long getAvailMemory(Context context, int unit) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		if (am == null) {
			return 0;
		}
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(info);
		return UnitConverter.unitConverter(info.availMem, UnitConverter.SizeType.BYTE, unit);
	}

	public List<String> getBlackList() {
		return mBlackList.getAllItems();
	}

	/**
	 * Starts from the number of scanned entries: 9 or more gives 40, otherwise 90 minus 5 each, so
	 * 4 entries give 70.
	 */
	@Override
	public int getScoreSyncImpl(Context context) {
		if (context == null) {
			return 0;
		}
		int score = 0;
		List<AppClearInfo> ress = scanningSync(context, null, null);
		int process = 0;
		if (ress != null) {
			process = ress.size();
		}

		if (process >= 9) {
			score = 40;
		} else {
			score = 90 - process * 5;
		}

		long avail = getAvailMemory(context);
		long total = getTotalMemory(context);
		// Used memory as a whole percent. Each full 20% subtracts 7, so 65% used means 3 steps and
		// 70 - 21 = 49; the compound assignment casts the float result back to int.
		long scoreM =  ((total - avail) * 100 / total) ;
		if(scoreM / 20 > 0){
			score -= ((float)7) * (scoreM / 20); 
		}
		return score;
	}

	@Override
	public Float getStatusSyncImpl(Context context) {
		
		// Fraction of memory still free, both sides in megabytes.
		return (float) getAvailMemory(context) / getTotalMemory(context);
	}

	public long getTotalMemory(Context context) {
		return getTotalMemory(context, UnitConverter.SizeType.MEGABYTE);
	}

	/**
	 * Reads only the first line of /proc/meminfo, normally "MemTotal: <n> kB", splits it on
	 * whitespace and takes the second token as kilobytes. A read failure leaves the size at 0.
	 */
	public long getTotalMemory(Context context, int unit) {
		if (context == null) {
			return 0;
		}
		long memSize = 0;
		String line = "";

		try {
			FileReader fileReader = new FileReader("/proc/meminfo");
			BufferedReader bufferreader = new BufferedReader(fileReader, 8192);
			line = bufferreader.readLine();

			String[] mt = line.split("\\s+");
			int len = mt.length;
			for (int i = 0; i < len; i++) {
				Log.i(line, mt[i] + "\t");
			}
			// Kilobytes times 1024 gives bytes, the base unit the converter expects.
			memSize = Long.valueOf(mt[1]).intValue() * 1024l;
			bufferreader.close();
		} catch (IOException e) {
		}

		return UnitConverter.unitConverter(memSize, UnitConverter.SizeType.BYTE, unit);
	}

	public List<String> getWhiteList() {
		return mWhiteList.getAllItems();
	}

	/**
	 * Returns at once and does the clearing on a worker thread; every listener callback is posted
	 * to the UI thread.
	 */
	@Override
	public void onOptimization(final Context context, final List<AppClearInfo> tasks,
			final IExecListener<AppClearInfo, Long> listener,
			final TimeController controller) {

		if (context == null || tasks == null) {
			return;
		}

		ThreadUtil.startRunnable(new Runnable() {

			@Override
			public void run() {

				// The expected total is summed from the entries' recorded sizes before anything is
				// cleared.
				Long total = 0L;
				for (int i = 0; i < tasks.size(); i++) {
					AppClearInfo info = tasks.get(i);
					if (info != null) {
						total += info.getDataSize();
					}
				}

				final Long availBefore = getAvailMemory(context);
				if (listener != null) {
					final Long totalF = total;
					ThreadUtil.runOnUiThread(context, new Runnable() {
						public void run() {
							listener.onStart(context, availBefore, totalF);
						}
					});
				}

				ActivityManager am = (ActivityManager) context
						.getSystemService(Context.ACTIVITY_SERVICE);

				// count includes null entries while index only advances on non-null ones, so
				// progress is measured against the full list length.
				final int count = tasks.size();
				int index = 0;
				long clearSize = 0;
				for (AppClearInfo res : tasks) {
					if (res == null) {
						continue;
					}
					// time control
					long start = System.currentTimeMillis();
					res.clear(context, am);
					long end = System.currentTimeMillis();

					// Copied into finals so each posted progress callback keeps the values of its
					// own iteration.
					final int currentIndex = index;
					if (controller != null) {
						controller.sleep(currentIndex, count, end - start);
					}

					clearSize += res.getDataSize();
					final AppClearInfo resF = res;
					final Long clearSizeF = clearSize;
					final Long leftSize = total - clearSize;
					final Long totalF = total;
					if (listener != null) {
						// When the context can no longer run callbacks the whole worker stops
						// here, so neither the time update nor onSuccess and onComplete happen.
						if (!ContextCheckUtil.canExec(context)) {
							return;
						}
						ThreadUtil.runOnUiThread(context, new Runnable() {
							@Override
							public void run() {
								if (!ContextCheckUtil.canExec(context)) {
									return;
								}
								// The percent is 100 * (currentIndex + 1) / count, so the third of
								// four entries reports 75.
								listener.onProgress(context, currentIndex,
										count, 100 * (currentIndex + 1) / count,
										clearSizeF, leftSize, totalF, resF);
							}
						});
					}

					index++;
				}

				// record the optimization and report the used memory percent
				if (!tasks.isEmpty()) {
					updateOptTime();
				}
				// Each listener gets the used percent: 1000 MB free of 4000 MB gives 100 * (1 -
				// 0.25) = 75.
				for (OptListener ol : mListeners) {
					ol.onOpted((int) (100 * (1.0f - getAvailMemory(context)
							* 1.0f / getTotalMemory(context) * 1.0f)));
				}

				// onSuccess gets the change in free memory in megabytes, measured against the
				// reading taken before clearing.
				final Long availAfter = getAvailMemory(context);
				if (listener != null) {
					final Long totalF = total;
					ThreadUtil.runOnUiThread(context, new Runnable() {
						@Override
						public void run() {
							listener.onSuccess(context, availAfter, totalF,
									availAfter - availBefore);
						}
					});
					ThreadUtil.runOnUiThread(context, new Runnable() {
						@Override
						public void run() {
							listener.onComplete(context);
						}
					});
				}

			}
		});
	}

	/**
	 * Returns the sum of the entries' recorded sizes, not a measured amount of freed memory.
	 */
	@Override
	public Long onOptimizationSync(Context context,
			List<AppClearInfo> tasks, TimeController controller) {
		if (context == null) {
			return 0L;
		}
		Long total = 0L;
		if (tasks == null || tasks.isEmpty()) {
			return total;
		}

		for (int i = 0; i < tasks.size(); i++) {
			AppClearInfo info = tasks.get(i);
			if (info != null) {
				total += info.getDataSize();
			}
		}

		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);

		// Without the activity service nothing is cleared, yet the summed size is still returned.
		if (am == null) {
			return total;
		}

		int index = 0;
		for (AppClearInfo res : tasks) {
			if (res == null) {
				continue;
			}
			// time control
			long start = System.currentTimeMillis();
			res.clear(context, am);
			long end = System.currentTimeMillis();

			if (controller != null) {
				controller.sleep(index, tasks.size(), end - start);
			}
			index++;
		}

		// record the optimization and report the used memory percent
		if (!tasks.isEmpty()) {
			updateOptTime();
		}
		for (OptListener ol : mListeners) {
			ol.onOpted((int) (100 * (1.0f - getAvailMemory(context) * 1.0f
					/ getTotalMemory(context) * 1.0f)));
		}
		return total;
	}

	public void removeListener(OptListener listener) {
		mListeners.remove(listener);
	}

	/**
	 * Builds one AppClearInfo per package from running processes first, then running services, and
	 * hands out the values of that map. Every path calls onScanStart, but only the normal end and
	 * the two early null returns call onScanned.
	 */
	@Override
	public List<AppClearInfo> scanningSync(
			final Context context,
			IScanListener<AppClearInfo, Long> listener,
			TimeController controller) {
		if (listener != null) {
			listener.onScanStart(context);
		}
		if (context == null) {
			if (listener != null) {
				listener.onScanned(context, 0, 0l, null);
			}
			return null;
		}

		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		if (am == null) {
			if (listener != null) {
				listener.onScanned(context, 0, 0l, null);
			}
			return null;
		}

		// Keyed by package name so a package running in several processes or services yields one
		// entry that gathers all its pids.
		Map<String, AppClearInfo> cache = new HashMap<String, AppClearInfo>();

		List<ActivityManager.RunningAppProcessInfo> pris = am.getRunningAppProcesses();
		List<ActivityManager.RunningServiceInfo> sis = am.getRunningServices(Integer.MAX_VALUE);

		// Progress counts every process and service, including skipped ones. The division below
		// only runs inside the loops, so an empty total never reaches it.
		final int finishCount = (pris == null ? 0 : pris.size())
				+ (sis == null ? 0 : sis.size());
		int finisheCur = 0;
		long sum = 0L;
		int index = 0;
		long start = System.currentTimeMillis();
		PackageManager pm = context.getApplicationContext().getPackageManager();
		if (pris != null) {
			for (Iterator<ActivityManager.RunningAppProcessInfo> iter = pris.iterator(); iter
					.hasNext();) {

				finisheCur++;
				ActivityManager.RunningAppProcessInfo process = iter.next();
				if (process.pkgList == null || process.pkgList.length == 0) {
					continue;
				}
				for (String pkg : process.pkgList) {
					if (!TextUtils.isEmpty(pkg)) {
						// An ignored package drops the whole process from the system-returned list
						// and stops checking its remaining packages; packages already handled for
						// it keep their entries.
						if (isIgnore(pm, pkg)) {
							iter.remove();
							break;
						}

						AppClearInfo clearInfo = null;

						if (cache.containsKey(pkg)) {
							clearInfo = cache.get(pkg);
						} else {
							// Each package not yet cached gets the full PSS of this process in
							// kilobytes, so packages sharing a process each count that amount.
							Debug.MemoryInfo[] memoryInfos = am
									.getProcessMemoryInfo(new int[] { process.pid });
							Long size = 0L;
							if (memoryInfos[0] != null) {
								size = Long.valueOf(memoryInfos[0]
										.getTotalPss());
							}
							clearInfo = new AppClearInfo(pkg, null,
									(extraWhite(pkg) ? AppClearInfo.FLAG_WHITE : AppClearInfo.FLAG_NORMAL), size);
							Long dataSize = clearInfo.getDataSize();
							sum += clearInfo.getDataSize();
							cache.put(pkg, clearInfo);

							long end = System.currentTimeMillis();
							if (controller != null) {
								// The count passed is -1 here, unlike the clearing loops, which
								// pass the list size.
								controller.sleep(index, -1, end - start);
							}
							index++;
							start = System.currentTimeMillis();

							if (listener != null) {
								// Stopping here returns null without calling onScanned.
								if (!ContextCheckUtil.canExec(context)) {
									return null;
								}
								listener.onScanning(context, finisheCur,
										finishCount, 100 * finisheCur
												/ finishCount, dataSize, sum, clearInfo);
							}
						}

						// Runs for cached and new entries alike, so a package seen in several
						// processes collects each pid.
						clearInfo.addPid(process.pid);
					}
				}

			}
		}

		if (sis != null) {
			AppClearInfo cleareInfo = null;
			ActivityManager.RunningServiceInfo lastInfo = null;
			for (ActivityManager.RunningServiceInfo info : sis) {
				finisheCur++;
				// Services without a pid, component or package name are skipped but still advance
				// the progress count.
				if (info.pid == 0 || info.service == null
						|| TextUtils.isEmpty(info.service.getPackageName())) {
					continue;
				} else {
					// Already cached packages are not rechecked against the ignore list and only
					// get this service's pid added.
					if (cache.containsKey(info.service.getPackageName())) {
						cleareInfo = cache.get(info.service.getPackageName());
					} else {
						if (isIgnore(pm, info.service.getPackageName())) {
							// an ignored package falls back to the last handled service
							if (lastInfo == null) {
								continue;
							}
							// Because lastInfo replaces info, the entry from the previous
							// iteration receives that earlier pid again.
							info = lastInfo;
						} else {
							Debug.MemoryInfo[] memoryInfos = am
									.getProcessMemoryInfo(new int[] { info.pid });
							Long size = 0L;
							if (memoryInfos[0] != null) {
								size = Long.valueOf(memoryInfos[0].getTotalPss());
							}
							cleareInfo = new AppClearInfo(
									info.service.getPackageName(), null,
									(extraWhite(info.service.getPackageName()) ? AppClearInfo.FLAG_WHITE
											: AppClearInfo.FLAG_NORMAL), size);

							Long dataSize = cleareInfo.getDataSize();
							sum += cleareInfo.getDataSize();
							cache.put(info.service.getPackageName(), cleareInfo);

							long end = System.currentTimeMillis();
							if (controller != null) {
								controller.sleep(index, -1, end - start);
							}
							index++;
							start = System.currentTimeMillis();

							if (listener != null) {
								if (!ContextCheckUtil.canExec(context)) {
									return null;
								}
								listener.onScanning(context, finisheCur,
										finishCount, 100 * finisheCur / finishCount,
										dataSize, sum, cleareInfo);
							}
						}
					}
				}
				cleareInfo.addPid(info.pid);
				lastInfo = info;

			}
		}
		// Order follows the HashMap, not the order processes or services were found.
		ArrayList<AppClearInfo> infos = new ArrayList<AppClearInfo>(
				cache.values());
		if (listener != null) {
			listener.onScanned(context, finisheCur, sum, infos);
		}
		return infos;
	}

	/**
	 * Returns null without scanning or optimizing.
	 */
	@Override
	public Long scanningOptimizationSync(Context context,
			TimeController scanningTimeController,
			TimeController optTimeController) {
		return null;
	}
	
	/**
	 * Returns null without clearing anything; clearing goes through onOptimization or
	 * onOptimizationSync.
	 */
	@Override
	public Long optimizationSync(Context context,
			List<AppClearInfo> tasks, TimeController controller) {
		// nothing to do
		return null;
	}

	/**
	 * Notified after each optimization with the used-memory percent, from 0 to 100.
	 */
	public interface OptListener {
		void onOpted(int score);
	}
}
