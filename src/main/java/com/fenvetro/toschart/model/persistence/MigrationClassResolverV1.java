/*
 * Class resolver for version-1 configs. It first renames the saved SequentialStudy name to
 * SequenceCounterStudy and rewrites the LinearRegrIndicatorStudy name, both in
 * Utils.EL_PACKAGE_NAME. Names that map to a known predefined or deprecated script become classes
 * generated by ScriptHelper. Everything else loads normally, except that any ConfigurationProvider
 * or StyleSettings type is swapped for its deprecated Old counterpart.
 */
package com.fenvetro.toschart.model.persistence;

import com.fenvetro.evolution.utils.configencoder.ClassResolver;
import com.fenvetro.tos.thinkscript.script.ScriptType;
import com.fenvetro.tos.thinkscript.studies.ScriptUtils;
import com.fenvetro.toschart.elstudies.CompiledStudy;
import com.fenvetro.toschart.facade.ConfigurationProvider;
import com.fenvetro.toschart.model.StyleSettings;
import com.fenvetro.toschart.model.Utils;
import com.fenvetro.toschart.model.persistence.deprecated.OldConfigurationProvider;
import com.fenvetro.toschart.model.persistence.deprecated.OldStyleSettings;
import com.fenvetro.toschart.script.ScriptEssence;
import com.fenvetro.toschart.script.ScriptHelper;
import com.fenvetro.toschart.strategies.CompiledStrategy;

import org.jetbrains.annotations.NonNls;

@NonNls
final class MigrationClassResolverV1 extends ClassResolver {

	private static final String SEQUENTIAL_STUDY =
		"com.fenvetro.toschart.elstudies.SequentialStudy";
	private static final String LINEAR_REGR_INDICATOR_CLASS =
		"com.fenvetro.toschart.elstudies.LinearRegrIndicatorStudy";

	public static final ClassResolver INSTANCE = new MigrationClassResolverV1();

	@Override
	public Object classForName(String className, ClassLoader loader) throws ClassNotFoundException {
		if (SEQUENTIAL_STUDY.equals(className)) {
			className = Utils.EL_PACKAGE_NAME + ".SequenceCounterStudy";
		}

		if (LINEAR_REGR_INDICATOR_CLASS.equals(className)) {
			className = Utils.EL_PACKAGE_NAME + ".LinearRegrIndicatorStudy";
		}
		return loadStudyClass(className, loader);
	}

	private Object loadStudyClass(String className, ClassLoader loader) throws ClassNotFoundException {
		// A null entity name, or no script found for it, falls through to normal loading.
		// Otherwise the generated class extends CompiledStrategy when the script type's number
		// equals STRATEGY's ordinal, and CompiledStudy in every other case.
		String studyName = ScriptUtils.className2EntityName(className);
		if (studyName != null) {
			ScriptEssence essence = ScriptHelper.getPredefinedOrDeprecatedScript(studyName);

			if (essence != null) {
				boolean isStrategy = essence.getScriptType() ==
					ScriptType.STRATEGY.ordinal();
				return ScriptHelper
					.createClassForStudy(studyName,
						isStrategy ? CompiledStrategy.class : CompiledStudy.class);
			}
		}
		// The superclass may return a non-Class value, which is returned as is. Subtypes are
		// matched too, and ConfigurationProvider is checked before StyleSettings.
		Object o = super.classForName(className, loader);
		if (o instanceof Class) {
			if (ConfigurationProvider.class.isAssignableFrom((Class<?>) o)) {
				return OldConfigurationProvider.class;
			} else if (StyleSettings.class.isAssignableFrom((Class<?>) o)) {
				return OldStyleSettings.class;
			}
		}
		return o;
	}

	private MigrationClassResolverV1() {
	}
}
