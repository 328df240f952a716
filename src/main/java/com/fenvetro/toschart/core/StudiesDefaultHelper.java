/*
 * Keeps per-chart study defaults, keyed by each study's name for defaults and loaded lazily from
 * the configuration provider, and migrates stored study lists to current script code. Every
 * instance accessor except isDefaultForStudiesEmpty calls loadStudiesDefaultIfNeeded first, which
 * runs the configured defaults once through the static fixStudySet; later edits touch only the
 * in-memory map. The static fixStudySet drops symbol, volume and non-script entries, rebinds Swami
 * indicators through their origin script and sends other scripts through fixIndicator.
 * fixIndicator picks a replacement essence and then copies or updates the inputs and the name.
 */
package com.fenvetro.toschart.core;

import com.fenvetro.tos.thinkscript.codeport.AdditionalParamInfo;
import com.fenvetro.tos.thinkscript.codeport.CodePortConfig;
import com.fenvetro.tos.thinkscript.gui.GuiUtils;
import com.fenvetro.tos.thinkscript.studies.StudiesGroups;
import com.fenvetro.toschart.control.subgraph.SubgraphStorableModel;
import com.fenvetro.toschart.core.chartsets.StudySet;
import com.fenvetro.toschart.core.thinkscript.ScriptCode;
import com.fenvetro.toschart.elstudies.CompiledStudy;
import com.fenvetro.toschart.facade.MissingUserScriptsLogic;
import com.fenvetro.toschart.facade.RemoveMissingUserScriptsLogic;
import com.fenvetro.toschart.model.Study;
import com.fenvetro.toschart.patterns.dialog.CandlestickPatternsUtils;
import com.fenvetro.toschart.script.ScriptApi;
import com.fenvetro.toschart.script.ScriptEssence;
import com.fenvetro.toschart.script.UserScriptsStorage;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptCalculateSettings;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptIndicatorModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;

/**
 * This is for internal use only.
 */
public class StudiesDefaultHelper {
	/**
	 * Keyed by takeNameForDefaults(), so a later study with the same key replaces the earlier one,
	 * and values() come out in key order.
	 */
	private final Map<String, ThinkscriptBasedIndicator> studiesDefaults = new TreeMap<>();
	private final ChartContext context;

	/**
	 * Set once the configured defaults have been merged in; nothing in this class resets it.
	 */
	private boolean loaded;

	public StudiesDefaultHelper(ChartContext context) {
		this.context = context;
	}

	/**
	 * Sets default for some study ONLY for this chart (no effect for other charts).<br/>
	 * NOTE: it does not replace previously set defaults, main purpose of this method is study replaces.
	 * 
	 * @param study Sets as default for this chart (null is ignored)
	 */
	public void setDefaultStudyForThisChartOnly(ThinkscriptBasedIndicator study) {
		if (study == null) {
			return;
		}

		// The load must come first: a lazy load after this put would clear the map and lose the
		// study.
		loadStudiesDefaultIfNeeded();
		studiesDefaults.put(study.takeNameForDefaults(), study);
	}

	/**
	 * Returns all the defaults set for this chart.
	 */
	public Map<String, ThinkscriptBasedIndicator> getStudiesDefaults() {
		loadStudiesDefaultIfNeeded();
		// A read-only view backed by the live map, so later changes show through it.
		return Collections.unmodifiableMap(studiesDefaults);
	}

	public boolean isDefaultForStudiesEmpty() {
		// Before loading, this answers from the raw configured list without fixing it, so it can
		// report non-empty even when fixing would drop every entry.
		if (loaded) {
			return studiesDefaults.isEmpty();
		} else {
			ConfigurationProviderWrapper configurationProvider = context.getConfigurationProvider();
			List<Indicator> studiesDefaults = configurationProvider.getStudiesDefaults();
			return studiesDefaults == null || studiesDefaults.isEmpty();
		}
	}

	/**
	 * Just remove all user defaults
	 * @param scriptId Remove defaults for this study id (null means remove for all studies]
	 */
	public void clearDefaults(String scriptId) {
		loadStudiesDefaultIfNeeded();
		if (scriptId == null) {
			studiesDefaults.clear();
		} else {
			// Removal uses the key given at insertion, takeNameForDefaults(), so scriptId must
			// match that value.
			studiesDefaults.remove(scriptId);
		}
	}

	/**
	 * Returns list of defaults
	 */
	public List<Indicator> copy() {
		loadStudiesDefaultIfNeeded();
		return new ArrayList<>(studiesDefaults.values());
	}

	/**
	 * Search for defaults for some study. <br>
	 * It is not guaranteed that return is not <code>null</code>
	 *
	 * @return saved defaults or <code>null</code>
	 */
	public ThinkscriptBasedIndicator getDefaultsForStudy(String scriptId) {
		loadStudiesDefaultIfNeeded();
		return studiesDefaults.get(scriptId);
	}

	private void loadStudiesDefaultIfNeeded() {
		if (!loaded) {
			studiesDefaults.clear();
			List<ThinkscriptBasedIndicator> studies = loadDefaultStudiesStyle();
			for (ThinkscriptBasedIndicator study : studies) {
				studiesDefaults.put(study.takeNameForDefaults(), study);
			}
			loaded = true;
		}
	}

	public static FixedStudySet fixStudySet(List<Indicator> set, ChartContext context, MissingUserScriptsLogic missingUserScriptsLogic) {
		List<Indicator> result = new ArrayList<>();
		Map<String, String> sharedScriptIds = new HashMap<>();
		// A null list yields an empty result and an empty id map instead of failing.
		if (set == null) {
			return new FixedStudySet(result, sharedScriptIds);
		}
		for (Indicator indicator : set) {
			// Symbol and Volume are dropped by name before any type check.
			if ("Symbol".equals(indicator.takeName()) || "Volume".equals(indicator.takeName())) {
				continue;
			}

			if (!(indicator instanceof ThinkscriptBasedIndicator)) {
				// neither subgraph nor script
				continue;
			}

			if (indicator instanceof Swami) {
				// Swami indicators that are candlestick patterns are dropped.
				if (CandlestickPatternsUtils.isCandlestick(indicator, ignored -> false)) {
					continue;
				}
				Swami swami = (Swami)indicator;
				ChartingScript originScript = swami.getOriginScript();
				ThinkscriptBasedIndicator origin = fixIndicator(context, originScript, missingUserScriptsLogic, sharedScriptIds);
				// If the origin script cannot be fixed, the Swami is dropped.
				if (origin != null) {
					ChartingScript fixedScript = (ChartingScript)origin;
					// An indicator from another chart context is closed and replaced by a copy
					// built for this context; otherwise it is updated in place with the fixed
					// origin, its current name and essence.
					boolean	contextChanged = indicator.getContext() != context;
					if (contextChanged) {
						swami.close();
						result.add(swami.copy(fixedScript.getEssence(), context));
					} else {
						String newName = origin.getScriptCode().getCurrentName();
						swami.setOriginScript(fixedScript);
						swami.rename(newName);
						swami.setEssence(origin.getEssence());
						result.add(swami);
					}
				}
			} else {
				assert indicator instanceof ChartingScript : " two instanceof checks above eliminate other possibilities";
				ChartingScript tsStudy = (ChartingScript)indicator;

				// Studies whose essence name is in the removed group are dropped.
				if (StudiesGroups.REMOVED_GROUP.contains(tsStudy.getEssence().getName())) {
					continue;
				}

				ThinkscriptBasedIndicator newVersion = fixIndicator(context, tsStudy, missingUserScriptsLogic, sharedScriptIds);
				if (newVersion != null) {
					result.add(newVersion);
				} else {
					// special hack for case with indicator removed from store
					if (tsStudy instanceof CompiledStudy && !tsStudy.isInvalidScript()) {
						// With no replacement found, two known compiled studies are rebuilt from
						// predefined scripts: Hammer_HangingMan becomes two studies and
						// LinearRegrIndicator becomes LinearRegCurve; any other such study is
						// dropped.
						if ("Hammer_HangingMan".equals(tsStudy.takeName())) {
							result.addAll(Arrays.asList(fixHammerHangingMan(context, (CompiledStudy)tsStudy)));
						} else if ("LinearRegrIndicator".equals(tsStudy.takeName())) {
							result.add(fixLinearRegrIndicator(context, (CompiledStudy)tsStudy));
						}
					}	
				}
			}
		}
		return new FixedStudySet(result, sharedScriptIds);
	}

	public static Indicator recreateIfWrongContext(ChartContext context, Indicator indicator) {
		// Only thinkscript-based indicators of another context are replaced: the old one is closed
		// first, then copied with its essence into this context, and a Swami copy is also
		// initialised for it.
		if (indicator.getContext() != context && indicator instanceof ThinkscriptBasedIndicator) {
			ScriptEssence essence = ((ScriptApi)indicator).getEssence();
			indicator.close();
			indicator = ((ThinkscriptBasedIndicator)indicator).copy(essence, context);
			if (indicator instanceof Swami) {
				((Swami) indicator).init(context);
			}
		}
		return indicator;
	}

	public static void fixStudySet(StudySet set, ChartContext context) {
		Collection<SubgraphStorableModel> subgraphStorableModels = set.getSubgraphModels().values();
		for (SubgraphStorableModel storableModel: subgraphStorableModels) {
			// Each subgraph's stored list is replaced by its fixed list; missing user scripts
			// follow RemoveMissingUserScriptsLogic, and the shared id map is discarded.
			FixedStudySet fixedStudySet = fixStudySet(storableModel.getStorableIndicators(), context, RemoveMissingUserScriptsLogic.INSTANCE);
			List<Indicator> indicators = fixedStudySet.getFixedIndicators();
			storableModel.setStorableIndicators(indicators);
		}
	}

	private static Indicator fixLinearRegrIndicator(ChartContext context, CompiledStudy study) {
		ThinkscriptIndicatorModel indicatorModel = study.getIndicatorModel();
		ThinkscriptCalculateSettings calculateSettings = indicatorModel.getCalculateSettings();
		Map<String, Object> inputs = calculateSettings.getInputs();
		// Copied so the original settings map is not changed.
		Map<String, Object> newInputs = new HashMap<>(inputs);

		// Length keeps the old numeric value or falls back to 9; all other inputs carry over
		// unchanged.
		Number length = chooseInputValue(inputs, "length", 9);
		newInputs.put("length", length);
		return createCopy(context, study, newInputs, "LinearRegCurve");
	}

	private static ChartingScript[] fixHammerHangingMan(ChartContext context, CompiledStudy indicator) {
		ThinkscriptIndicatorModel indicatorModel = indicator.getIndicatorModel();
		Map<String, Object> inputs = indicatorModel.getCalculateSettings().getInputs();
		Number length = chooseInputValue(inputs,"length", 14);
		Number factor = chooseInputValue(inputs,"factor", 2);

		// Built from scratch: length feeds both length and trendSetup, bodyFactor is fixed at 1,
		// and factor becomes shadowFactor. E.g. length 20, factor 3 gives length 20, trendSetup
		// 20, bodyFactor 1, shadowFactor 3.
		Map<String, Object> newInputs = new HashMap<>();
		newInputs.put("length", length);
		newInputs.put("trendSetup", length);
		newInputs.put("bodyFactor", 1);
		newInputs.put("shadowFactor", factor);

		Study hammer = createCopy(context, indicator, newInputs, "Hammer");
		Study hangingMan = createCopy(context, indicator, newInputs, "HangingMan");

		return new ChartingScript[] {hammer, hangingMan};
	}

	private static Study createCopy(ChartContext context, CompiledStudy original, Map<String, Object> newInputs, String predefinedStudyName) {
		// The predefined script with the given name supplies the essence, and that name also
		// becomes the copy's name.
		Study copy = (Study)original.copy(GuiUtils.getPreDefinedScript(predefinedStudyName), context);
		copy.setInputsMap(newInputs);
		copy.rename(predefinedStudyName);
		return copy;
	}

	private static Number chooseInputValue(Map<String, Object> inputs, String inputName, int defaultValue) {
		Object oldValue = inputs.get(inputName);
		// An absent or non-numeric value falls back to the default, boxed as an Integer.
		return oldValue != null && oldValue instanceof Number ? (Number)oldValue : defaultValue;
	}

	private static ThinkscriptBasedIndicator fixIndicator(ChartContext context, ChartingScript indicator, MissingUserScriptsLogic missingUserScriptsLogic, Map<String, String> sharedScriptIds) {
		// Null input, and a Study that is not user-storable, yield null, which callers treat as
		// dropped or as a case for special rebuilding.
		if ((indicator == null) || (indicator instanceof Study) && !indicator.isUserStorable()) {
			return null;
		}
		// Symbol and internal studies pass through unchanged.
		if (SymbolHelper.isSymbolOrInternalStudy(indicator)) {
			return indicator;
		}
		// Only compiled studies are migrated; any other ChartingScript is returned as is.
		if (indicator instanceof CompiledStudy) {
			String id = indicator.getScriptId();
			if (id == null) {
				throw new NullPointerException("id");
			}
			// EMAEnvelope has its own input mapping onto MovAvgEnvelope.
			if ("EMAEnvelope".equals(id)) {
				return fixEMAEnvelope(context, (CompiledStudy)indicator);
			}
			CompiledStudy study = (CompiledStudy)indicator;
			ScriptEssence newEssence = GuiUtils.getPreDefinedScript(id);
			String name = id;

			ConfigurationProviderWrapper configurationProvider = context.getConfigurationProvider();
			UserScriptsStorage userScriptsStorage = configurationProvider.getUserScriptsStorage();
			// The lookup order is a predefined script by id, then a user script by id, then a user
			// script named id plus "UserVersion".
			if (newEssence == null) {
				Optional<ScriptCode> maybeCurrentCode = userScriptsStorage.findUserScriptById(id);
				if (!maybeCurrentCode.isPresent()) {
					//user version of the standard study could be kept with name like "StudyNameUserVersion"
					maybeCurrentCode = userScriptsStorage.findUserScriptByName(id + "UserVersion");
				}
				if (maybeCurrentCode.isPresent()) {
					newEssence = maybeCurrentCode.get().getEssence();
					name = maybeCurrentCode.get().getCurrentName();
				}
			}
			if (newEssence == null) {
				// If still nothing is found, a renamed predefined study is used when the table
				// maps the id. Otherwise the missing-script logic may migrate the study, recording
				// its old essence name against the new one in sharedScriptIds; a null from that
				// step drops the study.
				String newName = CodePortConfig.getInstance().getRenamedStudies().get(id);
				if (newName != null) {
					newEssence = GuiUtils.getPreDefinedScript(newName);
					name = newName;
				} else {
					ScriptEssence essence = indicator.getEssence();
					ScriptCode scriptCode = missingUserScriptsLogic.migrateMissingStudy(userScriptsStorage, essence);
					if (scriptCode == null) {
						return null;
					}
					newEssence = scriptCode.getEssence();
					if (newEssence == null) {
						return null;
					}
					name = scriptCode.getCurrentName();
					sharedScriptIds.put(essence.getName(), newEssence.getName());
				}
			}
			assert newEssence != null;
			boolean contextChanged = indicator.getContext() != context;
			// A copy is made when the essence differs or the context changed, and the copy's
			// inputs are used. Otherwise the existing inputs go through createInputsMap to apply
			// renamed parameters.
			boolean codeChanged = !newEssence.equals(study.getEssence()) || contextChanged;
			if (codeChanged) {
				indicator = (ChartingScript)study.copy(newEssence, context);
			} 
			Map<String, Object> inputsMap = codeChanged ? indicator.getInputsMap() : createInputsMap(study);
			// Additional parameters configured for the id overwrite inputs of the same name.
			List<AdditionalParamInfo> params = CodePortConfig.getInstance().getAdditionalParams().get(id);
			if (params != null) {
				for (AdditionalParamInfo param : params) {
					inputsMap.put(param.getParamName(), param.getValue());
				}
			}
			indicator.setInputsMap(inputsMap);
			// Renamed to the resolved name: the id, a user script's current name or the renamed
			// study's name.
			indicator.rename(name);
		}
		return indicator;
	}

	private static Map<String, Object> createInputsMap(CompiledStudy study) {
		Map<String, Object> inputs = study.getInputsMap();
		// The rename table is keyed by the study's name, not its script id.
		Map<String, String> renamedInputs = CodePortConfig.getInstance().getRenamedParams().get(study.takeName());
		if (renamedInputs == null) {
			// With no table, the map from getInputsMap is returned directly.
			return inputs;
		}
		Map<String, Object> newInputs = new HashMap<>();
		for (Map.Entry<String, Object> input : inputs.entrySet()) {
			String inputName = input.getKey();
			String newInputName = renamedInputs.get(inputName);
			// Names missing from the table are kept; e.g. the table {a→b} turns {a:1, c:2} into
			// {b:1, c:2}.
			if (newInputName != null) {
				inputName = newInputName; 
			}
			newInputs.put(inputName, input.getValue());
		}
		return newInputs;
	}

	private static ThinkscriptBasedIndicator fixEMAEnvelope(ChartContext context, CompiledStudy emaEnvelope) {
		ScriptEssence newEssence = GuiUtils.getPreDefinedScript("MovAvgEnvelope");
		Map<String, Object> inputsMap = new HashMap<>(emaEnvelope.getInputsMap());
		Object percentShift = inputsMap.get("percentShift");
		// percentShift is split into pctAbove and pctBelow, and price into priceH and priceL, with
		// the old keys removed. E.g. {percentShift:5, price:p} becomes {pctAbove:5, pctBelow:5,
		// priceH:p, priceL:p}.
		if (percentShift != null) {
			inputsMap.put("pctAbove", percentShift);
			inputsMap.put("pctBelow", percentShift);
			inputsMap.remove("percentShift");
		}
		Object price = inputsMap.get("price");
		if (price != null) {
			inputsMap.put("priceH", price);
			inputsMap.put("priceL", price);
			inputsMap.remove("price");
		}
		emaEnvelope = (CompiledStudy)emaEnvelope.copy(newEssence, context);
		emaEnvelope.rename("MovAvgEnvelope");
		// Additional parameters are looked up under the old name and applied after the split, so
		// they win over the mapped values.
		List<AdditionalParamInfo> params = CodePortConfig.getInstance().getAdditionalParams().get("EMAEnvelope");
		if (params != null) {
			for (AdditionalParamInfo param : params) {
				inputsMap.put(param.getParamName(), param.getValue());
			}
		}
		emaEnvelope.setInputsMap(inputsMap);
		return emaEnvelope;
	}

	private List<ThinkscriptBasedIndicator> loadDefaultStudiesStyle() {
		ConfigurationProviderWrapper configurationProvider = context.getConfigurationProvider();
		List<Indicator> studiesDefaults = configurationProvider.getStudiesDefaults();
		// With no configured defaults, fixStudySet is not run at all.
		if (studiesDefaults == null || studiesDefaults.isEmpty()) {
			return Collections.emptyList();
		}
		List<Indicator> indicators = StudiesDefaultHelper.fixStudySet(studiesDefaults, context, RemoveMissingUserScriptsLogic.INSTANCE).getFixedIndicators();
		List<ThinkscriptBasedIndicator> studies = new ArrayList<>();
		if (indicators != null) {
			for (Indicator ind : indicators) {
				// The fixed list is typed as Indicator, so each entry is checked before the cast.
				if (ind instanceof ThinkscriptBasedIndicator) {
					studies.add((ThinkscriptBasedIndicator)ind);
				}
			}
		}
		return studies;
	}

	/**
	 * The result of the list form of fixStudySet: the indicators kept, plus a map from each
	 * migrated missing script's old essence name to its new one.
	 */
	static class FixedStudySet {
		private final List<Indicator> fixedIndicators;
		private final Map<String, String> sharedScriptIds;

		public FixedStudySet(List<Indicator> fixedIndicators, Map<String, String> sharedScriptIds) {
			this.fixedIndicators = fixedIndicators;
			this.sharedScriptIds = sharedScriptIds;
		}

		public List<Indicator> getFixedIndicators() {
			return fixedIndicators;
		}

		public Map<String, String> getSharedScriptIds() {
			return sharedScriptIds;
		}
	}
}
