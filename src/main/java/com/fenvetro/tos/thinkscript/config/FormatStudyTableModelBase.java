/*
 * Base model whose rows are a study's ordered input names, or no rows when the study is null or
 * hides its inputs. The constructor sizes the parent's arrays through calcNumberOfParameters, sets
 * originalInputNames under the same condition, then runs init(font), which calls the getInit*
 * hooks. Those hooks read each row's value, readable name, type and combo values from the study
 * and its generation result. Finally extractInputHints builds one formatted hint per row from the
 * hint found in the script body.
 */
package com.fenvetro.tos.thinkscript.config;

import com.fenvetro.tos.thinkscript.FundamentalType;
import com.fenvetro.tos.thinkscript.GenerationResult;
import com.fenvetro.tos.thinkscript.IdentifierUtils;
import com.fenvetro.tos.thinkscript.ScriptBodyUtils;
import com.fenvetro.tos.thinkscript.ScriptDefinition;
import com.fenvetro.tos.thinkscript.ScriptPublicApi;
import com.fenvetro.tos.thinkscript.gui.HintInput;
import com.fenvetro.tos.thinkscript.gui.HintsStyleFormattable;
import com.fenvetro.tos.thinkscript.gui.StudyHint;
import com.fenvetro.tos.thinkscript.parameter.PriceScriptParameterValue;
import com.fenvetro.tos.thinkscript.parameter.ScriptParameterValue;
import com.fenvetro.tos.thinkscript.runtime.InputType;

import java.awt.Font;
import java.util.List;

/**
 * Encapsulates study settings format table model
 */
public abstract class FormatStudyTableModelBase extends ThinkScriptParameterModel<InputType> {

	private static final long serialVersionUID = 8473364668832637696L;

	public static final String[] NO_INPUTS = new String[0];
	
	protected final String[] originalInputNames; 

	private final ScriptPublicApi study;

	private HintInput[] rowsHints; 

	protected FormatStudyTableModelBase(ScriptPublicApi study, Font font) {
		// The row count has to be worked out statically because super runs before any field is
		// set; it uses the same condition as hideInputs, so the array lengths match
		// originalInputNames.
		super(calcNumberOfParameters(study));

		boolean hideInputs = study == null || !study.getScriptProperties().isShowInputs();
		this.study = study;
		originalInputNames = hideInputs ? NO_INPUTS : study.takeMetaInfo().getOrderedInputNames();

		// init must come after study and originalInputNames are assigned, because the getInit*
		// hooks read them.
		init(font);
		extractInputHints(study);
	}

	@Override
	public boolean isDefaultValueAt(int row) {
		// No row counts as default, so getThinkscriptRepresentation lists every input.
		return false;
	}

	private static int calcNumberOfParameters(ScriptPublicApi study) {
		return study != null && study.getScriptProperties().isShowInputs() ? study.takeMetaInfo().getOrderedInputNames().length : 0;
	}

	/**
	 * This method is required to deal with for {@link FundamentalType} constants
	 */
	protected Object fixValue(final ScriptParameterValue<?> value, InputType propertyType) {
		if (value == null) {
			throw (new NullPointerException("value"));
		}
		if (propertyType == InputType.PRICE) {
			// PRICE rows keep the FundamentalType's name string, which is what applyNewValue
			// compares against.
			return ((PriceScriptParameterValue)value).getValue().getName();
		} else {
			return value.getValue();
		}
	}

	public boolean isStudyValid() {
		return study != null;
	}

	public List<String> getPlotNames() {
		return getGenerationResult().getPlotNames();
	}

	public GenerationResult getGenerationResult() {
		// Fetched from the study on every call rather than cached.
		return study.takeGenerationResult();
	}

	@Deprecated
	public ScriptPublicApi getStudy() {
		return study;
	}
	
	public String getPropertyName(int row) {
		return originalInputNames[row];
	}

	@Override
	public Object getInitValue(int row) {
		return fixValue(study.getInputValue(originalInputNames[row]),
				getParameterType(row));
	}

	@Override
	protected String getInitParameterName(int row) {
		return IdentifierUtils.convertInputNameToReadableName(originalInputNames[row]);
	}

	@Override
	protected InputType getInitParameterType(int row) {
		return getGenerationResult().getMetaInfo().getType(originalInputNames[row]);
	}

	@Override
	public String[] getInitComboValues(int row) {
		return getGenerationResult().getValuesByPropertyName(originalInputNames[row]);
	}

	public HintInput getHintAtRow(int row) {
		// Out-of-range rows, and rows without a matching hint, give null.
		if ( row >= 0 && rowsHints != null && row < rowsHints.length) {
			return rowsHints[row];
		}
		return null;
	}

	private void extractInputHints(ScriptPublicApi script) {
		// rowsHints gets one slot per row even when no hint is found, so getHintAtRow can index it
		// safely.
		StudyHint hint = script != null ? createHint(getEssence()) : null;
		int rowsAmount = originalInputNames.length;
		rowsHints = new HintInput[rowsAmount];

		if ( hint == null ) {
			return;
		}
		for ( int i = 0; i < rowsAmount; i++ ) {
			HintInput original = hint.getByName(originalInputNames[i]);
			if ( original != null ) {
				// Each matching hint is re-created with the formatting used in the inputs table.
				HintInput formatted = createForInputsFormatable(original.getName(), original.getDescription(), original.getValue());
				rowsHints[i] = formatted;
			} else {
				rowsHints[i] = null;
			}
		}
	}

	private static StudyHint createHint(ScriptDefinition sd) {
		if ( sd == null ) 
			return null;
		return ScriptBodyUtils.findHint(sd.getBody());
	}

	public static HintInput createForInputsFormatable(String name, String descr, Object defaultValue) {
		return new HintInput(name, descr, defaultValue) {		
			@Override
			public String toFormattedString() {
				// With both parts null the text is empty; description "Length" with value 9 gives
				// a leading space followed by processFormatting of "Length " plus the formatted 9.
				if ( getDescription() ==  null && getValue() == null ) {
					return "";
				}
				return " " + processFormatting((getDescription() == null ? "" : getDescription() + " ") + HintsStyleFormattable.formatDefaultValue(getValue()));
			}			
		};
	}

	public ScriptDefinition getEssence() {
		if ( study == null ) 
			return null; 		
		// A null study gives null here, and createHint then gives null.
		return getGenerationResult().getScriptDefinition();
	}

}
