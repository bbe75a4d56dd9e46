/*
 * Plain holder for one label-and-value row of statistics.
 */
package com.wellaren.entity;

/**
 * One row of the statistics card: a counter's label and its formatted value.
 */
public final class StatisticsItem {
	public String label;
	public String value;
}
