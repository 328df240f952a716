/*
 * Writes chart objects to a stream as a compact config with a version header, and reads such
 * streams back, migrating configs saved in older formats. The static initializer builds the
 * version-1 name converter from class and method renaming rules, and it fills an old-to-new class
 * name map that other code reads through getCommonNameConversions. encodeObject writes the header
 * and then the object. decodeObject reads the saved version and picks the resolvers, name
 * converter and reader that fit it. It also wraps the value resolver to collect marked objects, so
 * that their AfterDeserialization methods can run once the whole graph has been read.
 */
package com.fenvetro.toschart.model.persistence;

import com.fenvetro.evolution.utils.configencoder.ConfigDecoder;
import com.fenvetro.evolution.utils.configencoder.ConfigEncoder;
import com.fenvetro.evolution.utils.configencoder.DefaultNameConverter;
import com.fenvetro.evolution.utils.configencoder.FastConfigEncoder;
import com.fenvetro.evolution.utils.configencoder.MappingRule;
import com.fenvetro.logging.Logging;
import com.fenvetro.tos.thinkscript.IdentifierUtils;
import com.fenvetro.tos.thinkscript.codeport.CodePort;
import com.fenvetro.tos.thinkscript.codeport.FunctionParameter;
import com.fenvetro.tos.thinkscript.script.BasePublicMorozovClassLoader;
import com.fenvetro.tos.thinkscript.script.ScriptType;
import com.fenvetro.tos.thinkscript.strategies.BaseStrategy;
import com.fenvetro.tos.thinkscript.studies.SamePackageWithStudies;
import com.fenvetro.tos.thinkscript.studies.StudiesGroups;
import com.fenvetro.toschart.control.tickcounter.model.TickCounterAlignment;
import com.fenvetro.toschart.control.tickcounter.model.TickCounterType;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.core.SymbolIndicator;
import com.fenvetro.toschart.core.indicators.ContractChangeIndicator;
import com.fenvetro.toschart.crosshair.api.CrossType;
import com.fenvetro.toschart.drawings.OldDrawingStorage;
import com.fenvetro.toschart.elstudies.CompiledStudy;
import com.fenvetro.toschart.model.ExceptionListenerImpl;
import com.fenvetro.toschart.model.ManifestProperties;
import com.fenvetro.toschart.model.Utils;
import com.fenvetro.toschart.model.persistence.deprecated.OldStrategies;
import com.fenvetro.toschart.script.CompiledStudyPersistenceDelegate;
import com.fenvetro.toschart.script.ScriptApi;
import com.fenvetro.toschart.script.ScriptEssence;
import com.fenvetro.toschart.thinkscript.integration.SymbolData;
import com.fenvetro.toschart.utils.SnapUtils;

import java.beans.PersistenceDelegate;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NonNls;

@NonNls
public class CompactChartPersistence implements ChartPersistence {

	private static final Logging log = Logging.getLogging(CompactChartPersistence.class);

	/**
	 * Static fields initialize in textual order, so this constructor (and ChartContext.init) runs
	 * before NAME_CONVERTER_V1 exists and before the static block adds rules; the constructor must
	 * not touch either.
	 */
	private static final CompactChartPersistence INSTANCE = new CompactChartPersistence();

	/**
	 * Renaming rules applied only to configs whose version is below 2; every addBothConversions
	 * call also lands here.
	 */
	private static final DefaultNameConverter NAME_CONVERTER_V1 = new DefaultNameConverter();
	/**
	 * Keyed by the old class name with the new one as value. Several old names can share one new
	 * name (five PriceType variants all map to CandlePrice), and a repeated old name would
	 * overwrite the earlier value.
	 */
	private static final Map<String, String> COMMON_NAME_CONVERSIONS = new HashMap<>();



	/**
	 * Target setter for inputs that studies no longer have, so saved values of deleted parameters
	 * are routed to one method instead of a missing setter.
	 */
	public static final String WRONG_INPUT_SETTER = "setWrongInput";

	static {
		// Arguments follow the addBothConversions order, class to use first and name found in
		// saved data second, so a saved Chart is read as the deprecated OldChart.
		NAME_CONVERTER_V1
			.addClassRule("com.fenvetro.toschart.model.persistence.deprecated.OldChart",
				"com.fenvetro.toschart.core.Chart");
		NAME_CONVERTER_V1
			.addClassRule(SymbolIndicator.class,
				"com.fenvetro.toschart.core.seasonality.SeasonalityIndicator");

		// Three legacy setter names on CommonStyleSettings all collapse onto setChartType.
		NAME_CONVERTER_V1.addMethodRule("setChartType", "setPreviewSymbolType",
			"com.fenvetro.toschart.model.CommonStyleSettings");
		NAME_CONVERTER_V1.addMethodRule("setChartType", "setPreviewChartType",
			"com.fenvetro.toschart.model.CommonStyleSettings");
		NAME_CONVERTER_V1.addMethodRule("setChartType", "setSymbolType",
			"com.fenvetro.toschart.model.CommonStyleSettings");

		// Saved takeUserStudies and takeUserStrategies calls are renamed to the current getters on
		// ConfigurationProvider.
		NAME_CONVERTER_V1.addMethodRule("getUserStudies", "takeUserStudies",
			"com.fenvetro.toschart.facade.ConfigurationProvider");
		NAME_CONVERTER_V1.addMethodRule("getUserStrategies", "takeUserStrategies",
			"com.fenvetro.toschart.facade.ConfigurationProvider");
		// This rule has no class name. Instead, the overridden class match accepts only ScriptApi
		// targets whose essence is a strategy, so setMode becomes setStrategyExecutionMode there.
		// A non-ScriptApi target, a null essence or a study script returns false, and the rule
		// then does not apply to that target.
		final MappingRule strategyModeRule =
			new MappingRule("setStrategyExecutionMode", "setMode", null) {
				@Override
				protected boolean demapMethodMatchClass(String className, Object target) {
					if (!(target instanceof ScriptApi)) {
						return false;
					}

					ScriptEssence essence = ((ScriptApi) target).getEssence();

					return essence != null && essence.takeScriptType() == ScriptType.STRATEGY;
				}
			};
		NAME_CONVERTER_V1.addMethodRule(strategyModeRule);

		NAME_CONVERTER_V1
			.addClassRule("com.fenvetro.toschart.elstudies.SymbolStudy",
				"com.fenvetro.toschart.core.Symbol");
		NAME_CONVERTER_V1
			.addClassRule(ContractChangeIndicator.class.getName(),
				"com.fenvetro.toschart.ContractChangeIndicator");

		// Each strategy rename passes validateClassName by its strategies-package-and-Study check,
		// so none of these classes is loaded here.
		addStrategies2StudiesMigration();

		addBothConversions("com.fenvetro.toschart.control.subgraph.SubgraphLayoutInfo",
			"com.fenvetro.toschart.core.SubgraphLayoutInfo");
		addBothConversions("com.fenvetro.toschart.control.subgraph.SubGraph",
			"com.fenvetro.toschart.core.SubGraph");
		addBothConversions("com.fenvetro.toschart.model.BuiltinExplanationMessage",
			"com.fenvetro.toschart.model.ExplanationMessage");
		addBothConversions(
				"com.fenvetro.toschart.model.BuiltinExplanationMessage$MessageType",
				"com.fenvetro.toschart.model.ExplanationMessage$MessageType");

		addBothConversions(OldStrategies.class.getName(),
			"com.fenvetro.toschart.model.Strategies");

		// The plain PriceType and its $1 to $4 nested classes, in both packages, all resolve to
		// the same CandlePrice name.
		addBothConversions("com.dxfeed.event.candle.CandlePrice",
			"com.fenvetro.toschart.common.PriceType$1");
		addBothConversions("com.dxfeed.event.candle.CandlePrice",
			"com.fenvetro.toschart.common.PriceType$2");
		addBothConversions("com.dxfeed.event.candle.CandlePrice",
			"com.fenvetro.toschart.common.PriceType$3");
		addBothConversions("com.dxfeed.event.candle.CandlePrice",
			"com.fenvetro.toschart.common.PriceType$4");
		addBothConversions("com.dxfeed.event.candle.CandlePrice",
			"com.fenvetro.toschart.common.PriceType");

		addBothConversions("com.dxfeed.event.candle.CandlePrice",
			"com.fenvetro.tos.thinkscript.data.PriceType$1");
		addBothConversions("com.dxfeed.event.candle.CandlePrice",
			"com.fenvetro.tos.thinkscript.data.PriceType$2");
		addBothConversions("com.dxfeed.event.candle.CandlePrice",
			"com.fenvetro.tos.thinkscript.data.PriceType$3");
		addBothConversions("com.dxfeed.event.candle.CandlePrice",
			"com.fenvetro.tos.thinkscript.data.PriceType$4");
		addBothConversions("com.dxfeed.event.candle.CandlePrice",
			"com.fenvetro.tos.thinkscript.data.PriceType");

		addBothConversions("com.fenvetro.tos.chartdata.ChartAggregationPeriod",
			"com.fenvetro.toschart.control.ChartAggregationPeriod");
		addBothConversions("com.fenvetro.tos.chartdata.ChartRange",
			"com.fenvetro.toschart.control.ChartRange");
		addBothConversions("com.fenvetro.tos.thinkscript.data.CustomColor",
			"com.fenvetro.toschart.model.CustomColor");

		addBothConversions("com.fenvetro.toschart.core.Plot",
			"com.fenvetro.toschart.core.Symbol$FundamentalPlot");

		addBothConversions("com.fenvetro.toschart.core.ChartTypeAREA",
			"com.fenvetro.toschart.core.Symbol$SymbolTypeAREA");
		addBothConversions("com.fenvetro.toschart.core.ChartTypeCANDLE",
			"com.fenvetro.toschart.core.Symbol$SymbolTypeCANDLE");
		addBothConversions("com.fenvetro.toschart.core.ChartTypeCANDLE_TREND",
			"com.fenvetro.toschart.core.Symbol$SymbolTypeCANDLE_TREND");
		addBothConversions("com.fenvetro.toschart.core.ChartTypeHEIKIN_ASHI",
			"com.fenvetro.toschart.core.Symbol$SymbolTypeHEIKIN_ASHI");
		addBothConversions("com.fenvetro.toschart.core.ChartTypeBAR",
			"com.fenvetro.toschart.core.Symbol$SymbolTypeBAR");
		addBothConversions("com.fenvetro.toschart.core.ChartTypeLINE",
			"com.fenvetro.toschart.core.Symbol$SymbolTypeLINE");

		addBothConversions("com.fenvetro.toschart.core.MonkeyProfileChartType",
			"com.fenvetro.toschart.core.MonkeyProfileSymbolType");
		addBothConversions("com.fenvetro.toschart.core.MpExpandedChartType",
			"com.fenvetro.toschart.core.MpExpandedSymbolType");

		addBothConversions("com.fenvetro.toschart.elstudies.RSIStudy",
			"com.fenvetro.toschart.elstudies.RSIWilderLegacyStudy");
		addBothConversions("com.fenvetro.toschart.elstudies.ComparisonStudy",
			"com.fenvetro.toschart.elstudies.ChartComparisonStudy");
		addBothConversions("com.fenvetro.toschart.elstudies.PivotPointsStudy",
			"com.fenvetro.toschart.elstudies.FloorTraderPivotsStudy");
		addBothConversions("com.fenvetro.toschart.elstudies.VolumeStudy",
			"com.fenvetro.toschart.model.VolumeIndicator");
		addBothConversions("com.fenvetro.toschart.elstudies.thinkBackPLStudy",
			"com.fenvetro.tos.ui.user.backtrader.ThinkBackPLStudy");

		addBothConversions("com.fenvetro.toschart.core.Plot",
			"com.fenvetro.toschart.core.DelegatingPlot");
		addBothConversions("com.fenvetro.toschart.elstudies.thinkBackPLStudy",
			"com.fenvetro.toschart.elstudies.ThinkBackPLStudy");
		addBothConversions("com.fenvetro.toschart.core.ChartingScript$InputMapStub",
			"com.fenvetro.toschart.core.InputMapStub");
		addBothConversions("com.fenvetro.tos.thinkscript.strategies.OrderPosEffectMode",
			"com.fenvetro.tos.thinkscript.strategies.OrderConfiguration$OrderPosEffectMode");
		addBothConversions(SymbolData.FundamentalData.class.getName(),
			"com.fenvetro.toschart.core.SymbolData$FundamentalData");
		addBothConversions(ContractChangeIndicator.class.getName(),
			"com.fenvetro.toschart.ContractChangeIndicator");
		addBothConversions(
				com.fenvetro.toschart.control.tickcounter.model.TickCounterType.class.getName(),
				"com.fenvetro.toschart.model.TickCounterType");

		addBothConversions(
				com.fenvetro.toschart.control.tickcounter.model.TickCounterAlignment.class.getName(),
				"com.fenvetro.toschart.model.TickCounterAlignment");

		addBothConversions(
				com.fenvetro.toschart.crosshair.api.CrossType.class.getName(),
				"com.fenvetro.toschart.model.CrossType");

		addBothConversions(
				com.fenvetro.toschart.drawings.OldDrawingStorage.class.getName(),
				"com.fenvetro.toschart.drawings.DrawingStorage");

		addBothConversions(
				"com.fenvetro.tos.chartdata.ChartAggregationPeriod",
				"com.fenvetro.tos.thinkscript.data.ChartAggregationPeriod");

		addBothConversions(
				"com.fenvetro.tos.chartdata.ChartRange",
				"com.fenvetro.tos.thinkscript.data.ChartRange");

		addBothConversions(
				SnapUtils.SnapMode.class.getName(),
				"com.fenvetro.toschart.drawings.SnapUtils$SnapMode");


		// For each study, every deleted parameter gets a rule on the class built by
		// createStudyClassName(study). For example, if the parameter's bean name comes out as
		// Length, then setLength maps to setWrongInput.
		for (String study : CodePort.getDeletedParams().keySet()) {
			for (FunctionParameter funcParam : CodePort.getDeletedParams().get(study)) {
				NAME_CONVERTER_V1.addMethodRule(new MappingRule(WRONG_INPUT_SETTER,
						"set" + IdentifierUtils.convertUnderscoredNameToBeanName(funcParam.getName()),
						Utils.createStudyClassName(study)));
			}
		}
		// In the renamed-params map the key is the old parameter name and the value the new one,
		// so the old setter, set plus bean name of the key, is mapped to set plus bean name of the
		// value.
		for (String study : CodePort.getRenamedParams().keySet()) {
			for (Map.Entry<String, String> funcParam : CodePort.getRenamedParams().get(study).entrySet()) {
				NAME_CONVERTER_V1.addMethodRule(new MappingRule("set" +
						IdentifierUtils.convertUnderscoredNameToBeanName(funcParam.getValue()),
						"set" + IdentifierUtils.convertUnderscoredNameToBeanName(funcParam.getKey()),
						Utils.createStudyClassName(study)));
			}
		}
	}

	/**
	 * Validates first, so a bad new name throws IllegalStateException inside the static
	 * initializer and class loading fails before any rule is registered for it. The version-1 rule
	 * takes (new, old) while the common map stores old to new.
	 */
	private static void addBothConversions(String newClassName, String oldClassName) {
		validateClassName(newClassName);
		NAME_CONVERTER_V1.addClassRule(newClassName, oldClassName);
		COMMON_NAME_CONVERSIONS.put(oldClassName, newClassName);
	}

	/**
	 * Read-only view; the map is filled only during static initialization.
	 */
	static Map<String, String> getCommonNameConversions() {
		return Collections.unmodifiableMap(COMMON_NAME_CONVERSIONS);
	}

	/**
	 * New names under the strategies packages that end in Study, names in the
	 * SamePackageWithStudies package that end in Study, and any name under elstudies are accepted
	 * without loading. Every other name must load through Class.forName, which also initializes
	 * that class, or an IllegalStateException naming it is thrown.
	 */
	private static void validateClassName(String newClassName) {
		if (newClassName.startsWith("com.fenvetro.toschart.strategies") &&
			newClassName.endsWith("Study")) {
			return;
		}

		if (newClassName.startsWith(BaseStrategy.STRATEGIES_PACKAGE.getPackage().getName()) &&
			newClassName.endsWith("Study")) {
			return;
		}

		if (newClassName.startsWith(SamePackageWithStudies.class.getPackage().getName()) &&
			newClassName.endsWith("Study")) {
			return;
		}

		if (newClassName.startsWith("com.fenvetro.toschart.elstudies")) {
			return;
		}

		try {
			Class.forName(newClassName);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException("New class " + newClassName, e);
		}
	}



	private CompactChartPersistence() {
		ChartContext.init();
	}

	public static CompactChartPersistence getInstance() {
		return INSTANCE;
	}

	/**
	 * For each predefined strategy name, for example Foo, the saved class strategies.FooStrategy
	 * is mapped to strategies.FooStudy.
	 */
	private static void addStrategies2StudiesMigration() {
		for (String strategyName : StudiesGroups.PREDEFINED_STRATEGIES.getStudies()) {
			String oldName = "com.fenvetro.toschart.strategies." + strategyName + "Strategy";
			String newName = "com.fenvetro.toschart.strategies." + strategyName + "Study";

			addBothConversions(newName, oldName);
		}
	}

	/**
	 * Steps run in this order: the version header is written straight to out, then the transient
	 * properties and delegates are set on the encoder, and then the object is written and the
	 * encoder closed. Only after close are collected errors checked, and the first one is rethrown
	 * wrapped in CoderException.
	 */
	@Override
	public void encodeObject(Object object, OutputStream out) {
		ExceptionListenerImpl eli = new ExceptionListenerImpl();
		// Any CompiledStudy type, subclasses included, gets CompiledStudyPersistenceDelegate; a
		// null type or any other type falls back to the default lookup.
		ConfigEncoder encoder = new FastConfigEncoder(out) {
			@Override
			public PersistenceDelegate find(Class<?> type) {
				if (type != null && CompiledStudy.class.isAssignableFrom(type)) {
					return CompiledStudyPersistenceDelegate.INSTANCE;
				}

				return super.find(type);
			}
		};
		encoder.setOwner(OwnerV2.INSTANCE);
		encoder.setExceptionListener(eli);
		try {
			// The header embeds the Chart-Version manifest value; decodeObject reads this version
			// back and skips a prefix of the matching length.
			out.write(PersistenceUtil.getCompactChartHeader(
					PersistenceUtil.createVersionPrefix(
							ManifestProperties.getManifestProperty("Chart-Version"))));
		} catch (IOException ex) {
			throw new CoderException(ex);
		}
		// These must be set before writeObject, because the encoder consults them while it writes
		// the graph.
		PersistenceHelper.setTransientProperties();
		PersistenceHelper.setPersistenceDelegates(encoder);

		encoder.writeObject(object);
		encoder.close();

		// Errors reported to the listener do not stop writing, so the full write and close happen
		// first and only the first error is raised.
		if (eli.isHasError()) {
			throw new CoderException(eli.getFirstException());
		}

	}

	@Override
	public Object decodeObject(InputStream in) {
		BasePublicMorozovClassLoader.getFactory().createClassLoader();

		ExceptionListenerImpl eli = new ExceptionListenerImpl();
		ConfigDecoder decoder = SimpleCompactChartPersistence.createDecoder(in, eli);

		// The version is read and the header skipped from in before any object is read. When the
		// version equals the current one, no migration settings change, the owner stays OwnerV2
		// and SimpleCompactChartPersistence.readObject is used.
		String configVersion = PersistenceUtil.getVersionInConfig(in);
		PersistenceUtil.skipCompactHeader(in, PersistenceUtil.createVersionPrefix(configVersion)
				.length());

		String currentVersion = ManifestProperties.getManifestProperty("Chart-Version");

		BiFunction<ConfigDecoder, ExceptionListenerImpl, Object> decoderFunction =
				SimpleCompactChartPersistence::readObject;

		decoder.setOwner(OwnerV2.INSTANCE);

		// Versions are compared as strings, and parseInt runs only when they differ, so a
		// non-numeric saved version then throws NumberFormatException. Below 2 gets the full
		// version-1 set, and 2 to 3 gets the V2And3 set; both read through ChartConverter1.
		// Version 4 gets RESOLVER_V4 plus the 4-to-6 name converter, and 5 or 6 only that
		// converter. For example, a saved "3" gets the V2And3 resolvers, ChartConverter1 and,
		// since 3 < 10, the Owner.INSTANCE owner.
		if (!currentVersion.equals(configVersion)) {
			int configVersionNumber = Integer.parseInt(configVersion);
			if (configVersionNumber < 2) {
				decoder.setValueResolver(MigrationValueResolver.RESOLVER_V1);
				decoder.setClassResolver(MigrationClassResolverV1.INSTANCE);
				decoder.setNameConverter(NAME_CONVERTER_V1);
				decoderFunction = (d, e) -> new ChartConverter1(d, e).readObject();
			} else if (configVersionNumber < 4) {
				decoder.setValueResolver(MigrationValueResolver.RESOLVER_V2_AND_3);
				decoder.setClassResolver(MigrationClassResolverV2And3.INSTANCE);
				decoder.setNameConverter(NameConverterV2And3.getNameConverter());
				decoderFunction = (d, e) -> new ChartConverter1(d, e).readObject();
			} else if (configVersionNumber == 4) {
				decoder.setValueResolver(MigrationValueResolver.RESOLVER_V4);
				decoder.setNameConverter(NameConverterV4AndV5andV6.getNameConverter());
			} else if (configVersionNumber == 5 || configVersionNumber == 6) {
				decoder.setNameConverter(NameConverterV4AndV5andV6.getNameConverter());
			} else {
				// Any other differing version of 7 or more lands here, including one newer than
				// the current version.
				decoder.setNameConverter(NameConverterV7andV8.getNameConverter());
			}

			// Applies only in the migration path; a saved version equal to the current one keeps
			// OwnerV2 whatever its number.
			overrideOwnerIfOldVersion(decoder, configVersionNumber);
		}

		// Wraps whichever value resolver the branch above left in place, default or migration. It
		// must come after that branch, or a later setValueResolver call would replace the wrapper
		// and no objects would be collected.
		final LookupMarkedObjectsResolver lookupResolver = new LookupMarkedObjectsResolver(decoder.getValueResolver());
		decoder.setValueResolver(lookupResolver);

		Object resultObject = decoderFunction.apply(decoder, eli);
		// Runs only after the whole graph has been read; if reading throws, no hooks run.
		onFinishDeserialization(lookupResolver.getMarkedObjects());
		return resultObject;
	}

	/**
	 * Configs saved before version 10 are read with Owner instead of OwnerV2.
	 */
	private static void overrideOwnerIfOldVersion(ConfigDecoder decoder, int configVersionNumber) {
		if (configVersionNumber < 10) {
			decoder.setOwner(Owner.INSTANCE);
		}
	}

	/**
	 * Grouping by runtime class means getMethods, which covers public and inherited methods, is
	 * scanned once per class. Each annotated method is invoked with no arguments on every object
	 * of that class. A failure, including the IllegalArgumentException from a method that takes
	 * parameters, is logged and the loop goes on. The order across classes and methods is not
	 * defined.
	 */
	private static void onFinishDeserialization(Collection<Object> markedObjects) {
		markedObjects.stream()
				.collect(Collectors.groupingBy(Object::getClass))
				.forEach((clazz, objects) -> {
							for (Method method : clazz.getMethods()) {
								if (method.isAnnotationPresent(AfterDeserialization.class)) {
									for (Object target : objects) {
										try {
											method.invoke(target);
										} catch (RuntimeException | InvocationTargetException | IllegalAccessException e) {
											log.error("Failed to invoke annotated method " +
													"after deserialization", e);
										}
									}
								}
							}
						}
				);
	}
}
