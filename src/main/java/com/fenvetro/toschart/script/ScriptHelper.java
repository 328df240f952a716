package com.fenvetro.toschart.script;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.thinkscript.GenerationResult;
import com.fenvetro.tos.thinkscript.LanguageStrategy;
import com.fenvetro.tos.thinkscript.PredefinedScriptCollection;
import com.fenvetro.tos.thinkscript.ScriptDefinition;
import com.fenvetro.tos.thinkscript.asm.ASMClassImpl;
import com.fenvetro.tos.thinkscript.asm.ASMHelper;
import com.fenvetro.tos.thinkscript.asm.ASMMethod;
import com.fenvetro.tos.thinkscript.codeport.CodePort;
import com.fenvetro.tos.thinkscript.data.AbstractThinkScript;
import com.fenvetro.tos.thinkscript.gui.GuiUtils;
import com.fenvetro.tos.thinkscript.script.BasePublicMorozovClassLoader;
import com.fenvetro.tos.thinkscript.script.ScriptCache;
import com.fenvetro.tos.thinkscript.script.ScriptCollection;
import com.fenvetro.tos.thinkscript.script.ScriptType;
import com.fenvetro.tos.thinkscript.studies.ScriptUtils;
import com.fenvetro.tos.thinkscript.studies.deprecated.SamePackageWithDeprecated;
import com.fenvetro.toschart.elstudies.RegularClassCompiler;
import com.fenvetro.toschart.thinkscript.integration.ExtractorStrategyLanguage;
import com.fenvetro.toschart.thinkscript.integration.ExtractorStudyLanguage;
import com.fenvetro.util.LRUCache;
import com.fenvetro.util.LazyCache;
import com.fenvetro.util.Pair;

import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Static entry points for compiling and caching script essences and for defining named study
 * subclasses.
 */
public class ScriptHelper {

	/**
	 * Separate caches keep results compiled with and without assertions apart, even though both
	 * use the same key.
	 */
	private static final LazyCache<ScriptCacheKey, GenerationResult> COMPILE_RESULT_CACHE_NO_ASSERT = new LazyCache<>(128, 600000L, 0L);
	private static final LazyCache<ScriptCacheKey, GenerationResult> COMPILE_RESULT_CACHE_WITH_ASSERTIONS = new LazyCache<>(128, 600000L, 0L);

	/**
	 * Keyed by study name and base class; filled by createClassForStudy.
	 */
	public static final LRUCache<Pair<String, Class<?>>, Class<? extends AbstractThinkScript>> NAMED_CLASS_CACHE =
		new LRUCache<>("ScriptHelper.NamedClass", 1024);

	private static final Logging log = Logging.getLogging(ScriptHelper.class);

	static {
		// Debug output from getStrategyClass stays off unless debug is enabled for this logger
		// elsewhere.
		log.configureDebugEnabled(false);
	}

	@SuppressWarnings({"unchecked", "CastCanBeRemovedNarrowingVariableType"})
	public static final Class<AbstractThinkScript> STRATEGY_BASE_CLASS = AbstractThinkScript.class;

	private ScriptHelper() {
	}

	@Deprecated
	@NotNull
	public static GenerationResult generate(ScriptEssence essence, ScriptCollection scriptCollection) {
		if (essence == null) {
			throw new IllegalArgumentException("Null essence");
		}
		// Generation here always uses the assertions-enabled language.
		LanguageStrategy languageStrategy = getLanguageStrategy(essence, true);
		return ScriptCache.generate(essence, languageStrategy, scriptCollection);
	}

	public static ScriptEssence getPredefinedOrDeprecatedScript(String studyName) {
		ScriptEssence result = GuiUtils.getPreDefinedScript(studyName);
		// try to generate deprecated study - study that was removed from list of predefined but still can be used
		if (result == null && studyName != null) {
			String body = ScriptUtils.findBodyByName(studyName, SamePackageWithDeprecated.class);
			if (body == null) return null;
			return new ScriptEssence(studyName, body);
		}
		return result;
	}

	/**
	 * This method looks for studies in two places: predefined scripts and deprecated ones.
	 *
	 * @param studyName name of the script to look up
	 *
	 * @return GenerationResult (generated and compiled class) for the given name, or null if not found
	 */
	@Nullable
	public static GenerationResult resolveThinkScriptStudyClass(String studyName) {
		ScriptEssence essence = getPredefinedOrDeprecatedScript(studyName);
		if (essence == null) {
			return null;
		}
		return compileEssence(essence); // will take it from cache
	}

	/**
	 * Compiles without assertions and caches the result per name, body and strategy flag. A null
	 * essence, body or name throws IllegalArgumentException.
	 */
	public static GenerationResult compileEssence(ScriptEssence essence) {
		if (essence == null
			|| essence.getBody() == null
			|| essence.getName() == null) {
			throw new IllegalArgumentException("Incorrect essence " + essence);
		}

		ScriptCacheKey key = new ScriptCacheKey(essence.getName(), essence.getBody(), essence.isStrategy());
		LazyCache.Entry<ScriptCacheKey, GenerationResult> entry = COMPILE_RESULT_CACHE_NO_ASSERT.getEntry(key);
		// Locking the entry makes concurrent callers with the same key wait for a single
		// compilation instead of compiling twice, while other keys proceed. A null result is not
		// stored, so the next call compiles again.
		synchronized (entry) {
			GenerationResult result = entry.getValue();
			if (result == null) {
				result = CodePort.codePortIfNeeded(
					essence,
					RegularClassCompiler.INSTANCE,
					getLanguageStrategy(essence, false),
					PredefinedScriptCollection.PREDEFINED_SCRIPT_COLLECTION);
				entry.setValue(result);
			}
			return result;
		}
	}

	/**
	 * Same as compileEssence, but uses the assertions-enabled language and its own cache.
	 */
	public static GenerationResult compileEssenceWithAssertions(ScriptEssence essence) {
		if (essence == null
			|| essence.getBody() == null
			|| essence.getName() == null) {
			throw new IllegalArgumentException("Incorrect essence " + essence);
		}

		ScriptCacheKey key = new ScriptCacheKey(essence.getName(), essence.getBody(), essence.isStrategy());
		LazyCache.Entry<ScriptCacheKey, GenerationResult> entry = COMPILE_RESULT_CACHE_WITH_ASSERTIONS.getEntry(key);
		synchronized (entry) {
			GenerationResult result = entry.getValue();
			if (result == null) {
				result = CodePort.codePortIfNeeded(
					essence,
					RegularClassCompiler.INSTANCE,
					getLanguageStrategy(essence, true),
					PredefinedScriptCollection.PREDEFINED_SCRIPT_COLLECTION);
				entry.setValue(result);
			}
			return result;
		}
	}

	/**
	 * Defaults to assertions enabled.
	 */
	public static LanguageStrategy getLanguageStrategy(ScriptEssence scriptEssence) {
		return getLanguageStrategy(scriptEssence, true);
	}

	public static LanguageStrategy getLanguageStrategy(ScriptEssence scriptEssence, boolean assertEnabled) {
		return getLanguageStrategy(
			scriptEssence,
			new ExtractorStudyLanguage(assertEnabled),
			new ExtractorStrategyLanguage(assertEnabled));
	}

	/**
	 * Chooses between the study and the strategy language depending on the essence type.
	 *
	 * @param scriptEssence scriptEssence
	 * @return the right TOS language strategy based on the essence type (strategy/study)
	 */
	public static LanguageStrategy getLanguageStrategy(ScriptEssence scriptEssence,
													   LanguageStrategy studyStrategy,
													   LanguageStrategy strategyLanguage) {
		// Any type other than a study, including a strategy, gets the strategy language.
		if (scriptEssence.getScriptType() == ScriptType.STUDY.ordinal()) {
			return studyStrategy;
		} else {
			return strategyLanguage;
		}
	}

	/**
	 * @param essence          the code of the script to generate
	 * @param scriptCollection the script collection to use when dealing with study references
	 * @return the result of the generation
	 */
	public static GenerationResult generateStudyClass(ScriptEssence essence, ScriptCollection scriptCollection) {
		return generate(essence, scriptCollection);
	}

	/**
	 * @param studyName name of the script
	 * @return compiled class or null if cannot found such a study
	 */
	public static Class<?> compile(String studyName) {
		ScriptEssence essence = GuiUtils.getPreDefinedScript(studyName);
		if (essence == null) {
			return null;
		}
		// Searches predefined scripts only, unlike resolveThinkScriptStudyClass, and generates
		// with assertions enabled.
		return generate(essence, PredefinedScriptCollection.PREDEFINED_SCRIPT_COLLECTION).getResult();
	}

	/**
	 * Turns a class name into an entity name, then resolves it among predefined and deprecated
	 * scripts. Returns null if either step finds nothing.
	 */
	public static GenerationResult getStrategyClass(String className) {
		String strategyName = ScriptUtils.className2EntityName(className);
		if (strategyName != null) {
			if (log.debugEnabled()) {
				log.debug("PublicMorozovClassLoader: looking for Strategy Class " + strategyName);
			}
			GenerationResult clazz = resolveThinkScriptStudyClass(strategyName);
			if (clazz != null) {
				Class<?> result = clazz.getResult();
				if (log.debugEnabled() && result != null) {
					log.debug("PublicMorozovClassLoader Strategy Class " + strategyName + " " + result.getName());
				}
				return clazz;
			}
		}
		return null;
	}

	public static boolean isUserDefined(ScriptDefinition scriptDefinition) {
		return GuiUtils.isUserDefined(scriptDefinition);
	}

	/**
	 * Create subclass of given class that only declares a no-arg constructor calling the super constructor.
	 *
	 * @param baseClass     base class for a new class
	 * @param fullClassName new class name
	 * @return bytecode of the new class
	 */
	public static byte[] generateSimpleSubClass(Class<?> baseClass, String fullClassName) {
		// generate
		fullClassName = ASMHelper.fixClassName(fullClassName);
		ASMClassImpl cw = ASMClassImpl.create(fullClassName, baseClass, null, null, new Class[0]);

		// Constructor
		createNoArgConstructor(cw);

		cw.visitEnd();
		return cw.toByteArray();
	}

	private static void createNoArgConstructor(ASMClassImpl cw) {
		ASMMethod mv = ASMHelper.declareConstructor(cw, new Class[0]);
		// 183 = INVOKESPECIAL
		mv.visitMethodInsn(183, ASMHelper.className(cw.getBaseClass()), "<init>", ASMHelper.getMethodSignature(void.class, new Class[0]));
		mv.endMethod();
	}

	/**
	 * Create named accessible class
	 *
	 * @param studyName name prefix of the created class; the class is named studyName + "Study" in the package of
	 *                  the base class
	 * @param baseClass base class of the created class.
	 * @return newly created class, or the cached one for the same name and base class
	 */
	public static Class<?> createClassForStudy(String studyName, Class<?> baseClass) {
		// A cached class is reused. On a miss a fresh class loader is created, so defining the
		// same class name again does not clash with an earlier definition.
		Pair<String, Class<?>> key = new Pair<>(studyName, baseClass);
		Class<? extends AbstractThinkScript> result = NAMED_CLASS_CACHE.get(key);
		if (result != null) return result;

		// Example: a base class in package a.b with study name Foo gives a.b.FooStudy.
		String fullName = baseClass.getPackage().getName() + "." + studyName + "Study";
		byte[] bytes = ScriptHelper.generateSimpleSubClass(baseClass, fullName);

		result = BasePublicMorozovClassLoader.getFactory().createClassLoader().defineClasses(Collections.singletonList(bytes));

		NAMED_CLASS_CACHE.put(key, result);
		return result;
	}

	/**
	 * Key for both compile caches. equals and hashCode tolerate nulls, although the compile
	 * methods never pass a null name or body.
	 */
	private static class ScriptCacheKey {
		private final String name;
		private final String body;
		private final boolean isStrategy;

		private ScriptCacheKey(String name, String body, boolean isStrategy) {
			this.name = name;
			this.body = body;
			this.isStrategy = isStrategy;
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (!(o instanceof ScriptCacheKey)) return false;

			ScriptCacheKey that = (ScriptCacheKey) o;

			if (isStrategy != that.isStrategy) return false;
			if (body != null ? !body.equals(that.body) : that.body != null) return false;
			if (name != null ? !name.equals(that.name) : that.name != null) return false;

			return true;
		}

		@Override
		public int hashCode() {
			int result = name != null ? name.hashCode() : 0;
			result = 31 * result + (body != null ? body.hashCode() : 0);
			result = 31 * result + (isStrategy ? 1 : 0);
			return result;
		}
	}
}
