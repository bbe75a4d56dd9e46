/*
 * Holds the six counters read by ForumStore.getStatistics, boxed so that an absent counter stays
 * null.
 */
package com.wellaren.entity.forum;

/**
 * The forum's counters; each is null when the server gave none.
 */
public final class ForumStatistics {
	public Long totalThreads;
	public Long totalPosts;
	public Long totalMembers;
	public Long activeMembers;
	public Long totalOnline;
	public Long guestOnline;
}
