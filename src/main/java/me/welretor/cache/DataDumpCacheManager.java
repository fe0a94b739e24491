/*
 * Turns a data dump into one list of content provider operations, building the parts in parallel.
 * Each non-null part of the dump becomes a BatchCallable task on a fixed pool, with items split
 * into chunks. A completion service gathers the results in the order the tasks finish. The pool is
 * created once per manager, shared by every addTasks call and shut down when a task fails.
 */
package me.welretor.cache;

import android.content.ContentProviderOperation;
import android.content.OperationApplicationException;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import me.welretor.api.model.v2.DataDump;
import me.welretor.api.model.v2.FilterGroup;
import me.welretor.api.model.v2.Item;
import me.welretor.util.LogUtils;

public class DataDumpCacheManager {

	private static final String TAG = LogUtils.getTag(DataDumpCacheManager.class);
	/**
	 * Maximum number of items per task, so a large item list is spread over several threads.
	 */
	private static final int ITEM_PER_PARTITION = 50;
	private static int NUMBER_OF_THREADS = Runtime.getRuntime().availableProcessors();
	private final BlockingQueue<Runnable> mBatchWorkQueue;
	
	private final ThreadPoolExecutor mBatchThreadPool;
	
	public DataDumpCacheManager() {
		mBatchWorkQueue = new LinkedBlockingQueue<Runnable>();
		
		// Core and maximum size are both the processor count and the queue is unbounded, so extra
		// tasks wait instead of adding threads. Core threads don't time out, so the one-second
		// keep-alive has no effect here.
		mBatchThreadPool = new ThreadPoolExecutor(NUMBER_OF_THREADS, NUMBER_OF_THREADS, 1, TimeUnit.SECONDS, mBatchWorkQueue);
		
		// Threads start now rather than on the first submit.
		mBatchThreadPool.prestartAllCoreThreads();
	}
	
	/**
	 * Blocks until every submitted task has finished. The returned operations follow completion
	 * order, not the order of the dump's parts. It throws OperationApplicationException if any
	 * task fails or the wait is interrupted.
	 */
	public ArrayList<ContentProviderOperation> addTasks(DataDump dataDump) throws OperationApplicationException {
		int submittedTask = 0;
		
		CompletionService<ArrayList<ContentProviderOperation>> completionService = 
			    new ExecutorCompletionService<ArrayList<ContentProviderOperation>>(mBatchThreadPool);
		
		ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
		
		if(dataDump.getLists() != null) {
			submittedTask++;
			completionService.submit(new BatchCallable( dataDump.getLists()));
		}
		
		// Filters are built only when both filters and filter groups are present. Groups are
		// looked up by id, and a duplicate id keeps the last group.
		if(dataDump.getFilters() != null && dataDump.getFilterGroups() != null) {
			submittedTask++;
			Map<String, FilterGroup> filterGroupMap = new HashMap<String, FilterGroup>();
			
			for(FilterGroup fg : dataDump.getFilterGroups())
				filterGroupMap.put(fg.getId(), fg);
			
			completionService.submit(new BatchCallable(dataDump.getFilters(), filterGroupMap));
		}
		
		if(dataDump.getUserGroups() != null) {
			submittedTask++;
			completionService.submit(new BatchCallable(dataDump.getUserGroups()));
		}
		
		if(dataDump.getSurveys() != null) {
			submittedTask++;
			completionService.submit(new BatchCallable(dataDump.getSurveys()));
		}
		
		if(dataDump.getSurveyQuestions() != null) {
			submittedTask++;
			completionService.submit(new BatchCallable(dataDump.getSurveyQuestions()));
		}
		
		if(dataDump.getItems() != null) {
			List<Item> items = dataDump.getItems();
			for(int i = 0; i < items.size(); i += ITEM_PER_PARTITION) {
				submittedTask++;
				// The end index is capped at the list size: with 120 items the last chunk ends at
				// min(50, 20) + 100 = 120. Each sublist is a view of the dump's list, which must
				// not change size while the tasks run.
				List<Item> sublist = items.subList(i, Math.min(ITEM_PER_PARTITION, items.size() - i) + i);
				completionService.submit(new BatchCallable(sublist));
			}
		}
		
		if(dataDump.getItemRelationships() != null) {
			submittedTask++;
			completionService.submit(new BatchCallable(dataDump.getItemRelationships()));
		}
		
		if(dataDump.getItemFiles() != null) {
			submittedTask++;
			completionService.submit(new BatchCallable(dataDump.getItemFiles()));
		}
		
		if(dataDump.getFiles() != null) {
			submittedTask++;
			completionService.submit(new BatchCallable(dataDump.getFiles()));
		}

		if(dataDump.getPolls() != null) {
			submittedTask++;
			completionService.submit(new BatchCallable(dataDump.getPolls()));
		}

		if(dataDump.getBeaconMessages() != null) {
			submittedTask++;
			completionService.submit(new BatchCallable(dataDump.getBeaconMessages()));
		}
		
		// A failed task or an interrupt stops the pool's other tasks and fails the whole batch.
		for(int i = 0; i < submittedTask; i++) {
			Future<ArrayList<ContentProviderOperation>> task;
			try {					
				task = completionService.take();
				ArrayList<ContentProviderOperation> operations = task.get();
				
				if(operations != null)
					batch.addAll(operations);
				else
					Log.e(TAG, "operations is null");
			} catch (InterruptedException e) {
				Log.e(TAG, e.getMessage(), e);
				// After shutdownNow the pool accepts no new tasks, so this manager can't run
				// addTasks again.
				mBatchThreadPool.shutdownNow();
				// Restores the interrupt flag so the caller can still see the interrupt.
				Thread.currentThread().interrupt();
				throw new OperationApplicationException(e);
			} catch (ExecutionException e) {
				Log.e(TAG, e.getMessage(), e);
				mBatchThreadPool.shutdownNow();
				// The task's own exception is unwrapped so the caller sees the real cause.
				throw new OperationApplicationException(e.getCause());
			}
		}
		
		return batch;
	}
}
