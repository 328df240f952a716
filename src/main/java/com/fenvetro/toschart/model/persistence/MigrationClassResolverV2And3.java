/*
 * Class resolver for version 2 and 3 configs: it loads classes normally, then replaces any subtype
 * of ChartModel, StyleSettings or StyleSet with the matching deprecated Old class. The checks run
 * in that order, so a class matching several is mapped by the first. Non-Class results and
 * unrelated classes pass through unchanged.
 */
package com.fenvetro.toschart.model.persistence;

import com.fenvetro.evolution.utils.configencoder.ClassResolver;
import com.fenvetro.toschart.core.ChartModel;
import com.fenvetro.toschart.core.chartsets.StyleSet;
import com.fenvetro.toschart.model.StyleSettings;
import com.fenvetro.toschart.model.persistence.deprecated.OldChartModel;
import com.fenvetro.toschart.model.persistence.deprecated.OldStyleSet;
import com.fenvetro.toschart.model.persistence.deprecated.OldStyleSettings;

final class MigrationClassResolverV2And3 extends ClassResolver {
	public static final ClassResolver INSTANCE = new MigrationClassResolverV2And3();

	@Override
	public Object classForName(String name, ClassLoader loader) throws ClassNotFoundException {
		Object o = super.classForName(name, loader);
		if (o instanceof Class) {
			Class clazz = (Class) o;
			if (ChartModel.class.isAssignableFrom(clazz)) {
				return OldChartModel.class;
			} else if (StyleSettings.class.isAssignableFrom(clazz)) {
				return OldStyleSettings.class;
			} else if (StyleSet.class.isAssignableFrom(clazz)) {
				return OldStyleSet.class;
			}
		}

		return o;
	}

	private MigrationClassResolverV2And3() {
	}
}
