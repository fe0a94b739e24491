/*
 * Dagger module that supplies the poll and activity-feed service implementations to
 * ServiceProvider and JsonServiceProvider, with each service bound as one shared instance per
 * object graph.
 */
package me.welretor;

import dagger.Provides;

import javax.inject.Singleton;

import me.welretor.api.impl.ServiceProvider;
import me.welretor.api.impl.json.JsonServiceProvider;
import me.welretor.api.model.v2.services.ActivityFeedV2Service;
import me.welretor.api.model.v2.services.PollService;
import me.welretor.api.model.v2.services.impl.ActivityFeedV2ServiceImpl;
import me.welretor.api.model.v2.services.impl.PollServiceImpl;

/**
 * library = true lets the graph accept these bindings even when no listed injection target uses
 * them.
 */
@dagger.Module(injects = {ServiceProvider.class,JsonServiceProvider.class}, library = true)
public class ApiModule {

	@Provides
	@Singleton
	PollService providePollService(){
		return new PollServiceImpl();
	}
	
	@Provides
	@Singleton
	ActivityFeedV2Service provideActivityFeedV2Service(){
		return new ActivityFeedV2ServiceImpl();
	}
	
}
