/*
 * Dagger module giving PollFragment and HashtagFeedFragmentActivity one shared UserContextCache
 * per object graph.
 */
package me.welretor;

import dagger.Provides;

import javax.inject.Singleton;

import me.welretor.cache.UserContextCache;
import me.welretor.cache.UserContextCacheImpl;
import me.welretor.ui.activityfeed.HashtagFeedFragmentActivity;
import me.welretor.ui.poll.PollFragment;

@dagger.Module(injects = {PollFragment.class,HashtagFeedFragmentActivity.class}, library = true)
public class AppModule {

	@Provides
	@Singleton
	UserContextCache provideUserContextCache(){
		// Takes the instance from the implementation's getInstance factory instead of constructing
		// a new one.
		return UserContextCacheImpl.getInstance();
	}
	
	
}
