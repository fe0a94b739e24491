package me.welretor.ui.activityfeed;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import me.welretor.activity.BaseFragmentActivity;
import me.welretor.cache.UserContextCache;

/**
 * A {@code Binding<HashtagFeedFragmentActivity>} implementation which satisfies
 * dependencies, injects requested fields and creates new instances.
 */
public final class HashtagFeedFragmentActivity$$InjectAdapter
		extends Binding<HashtagFeedFragmentActivity>
		implements Provider<HashtagFeedFragmentActivity>,
				MembersInjector<HashtagFeedFragmentActivity> {
	private Binding<UserContextCache> mUserContextCache;
	private Binding<BaseFragmentActivity> supertype;

	/**
	 * Creates a new binding to {@link HashtagFeedFragmentActivity}, injecting
	 * dependencies.
	 */
	public HashtagFeedFragmentActivity$$InjectAdapter() {
		// Dagger 1 binding: provider key, members key, not a singleton, required by this class.
		super("me.welretor.ui.activityfeed.HashtagFeedFragmentActivity",
				"members/me.welretor.ui.activityfeed.HashtagFeedFragmentActivity", false,
				HashtagFeedFragmentActivity.class);
	}

	/**
	 * Links this binding to its dependencies.
	 */
	@SuppressWarnings("unchecked")
	@Override public void attach(Linker linker) {
		mUserContextCache = (Binding<UserContextCache>) linker.requestBinding(
				"me.welretor.cache.UserContextCache", HashtagFeedFragmentActivity.class,
						getClass().getClassLoader());
		// The last two flags let the supertype binding have no injectable members without failing
		// linking.
		supertype = (Binding<BaseFragmentActivity>) linker.requestBinding(
			"members/me.welretor.activity.BaseFragmentActivity", HashtagFeedFragmentActivity.class, getClass().getClassLoader(), false, true);
	}

	/**
	 * Collects the bindings needed to inject members of this type.
	 */
	@Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
		// Both are members-injection dependencies only; get() uses the no-argument constructor.
		injectMembersBindings.add(mUserContextCache);
		injectMembersBindings.add(supertype);
	}

	/**
	 * Returns a fully-initialized instance, satisfying its dependencies.
	 */
	@Override public HashtagFeedFragmentActivity get() {
		HashtagFeedFragmentActivity result = new HashtagFeedFragmentActivity();
		injectMembers(result);
		return result;
	}

	/**
	 * Injects dependencies into the fields of {@code object}, then into those
	 * of its supertype.
	 */
	@Override public void injectMembers(HashtagFeedFragmentActivity object) {
		// Injects this class's field first, then BaseFragmentActivity's members.
		object.mUserContextCache = mUserContextCache.get();
		supertype.injectMembers(object);
	}

}
