/*
 * Builds a modeless Swing dialog that edits the annotated bean properties of a chart drawing.
 * reinit reads the drawing's properties by introspection, orders them, reads their current values
 * and builds one editor panel per supported type, grouped into six stacked sections inside a
 * scroll pane limited to the available screen space. On OK, applyChanges walks the same property
 * list, reads each panel's child components back by type and component name, and calls the setters
 * by reflection, stopping at the first invalid entry. reinit must run before the dialog is shown,
 * because the drawing, context and editors are set only there.
 */
package com.fenvetro.toschart.config.formatdrawing;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.thinkscript.data.CustomColor;
import com.fenvetro.tos.thinkscript.widgets.icons.CurveStyleIcon;
import com.fenvetro.toschart.central.ChartChangeEvent;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.core.Named;
import com.fenvetro.toschart.drawings.AndrewPitchfork;
import com.fenvetro.toschart.drawings.Arrow;
import com.fenvetro.toschart.drawings.ArrowDrawing;
import com.fenvetro.toschart.drawings.ArrowStyle;
import com.fenvetro.toschart.drawings.CoeffFibonacci;
import com.fenvetro.toschart.drawings.Curve;
import com.fenvetro.toschart.drawings.Drawing;
import com.fenvetro.toschart.drawings.DrawingUtil;
import com.fenvetro.toschart.drawings.FibonacciCurve;
import com.fenvetro.toschart.drawings.FontStyle;
import com.fenvetro.toschart.drawings.IndicatorBasedPaintable;
import com.fenvetro.toschart.drawings.NameStyleVertical;
import com.fenvetro.toschart.drawings.ParameterMode;
import com.fenvetro.toschart.drawings.PriceLevel;
import com.fenvetro.toschart.drawings.RatioCurve;
import com.fenvetro.toschart.drawings.RegressionChannel;
import com.fenvetro.toschart.drawings.RegressionLine;
import com.fenvetro.toschart.drawings.TextNote;
import com.fenvetro.toschart.drawings.TrendLine;
import com.fenvetro.toschart.drawings.labelbox.LabelBoxOwner;
import com.fenvetro.toschart.drawings.labelbox.LabelBoxPosition;
import com.fenvetro.toschart.drawings.labelbox.LabelBoxShowing;
import com.fenvetro.toschart.facade.StringConstants;
import com.fenvetro.toschart.facade.event.ChartEventType;
import com.fenvetro.toschart.laf.ComponentFactory;
import com.fenvetro.toschart.model.BaseUtils;
import com.fenvetro.toschart.model.ChartLookAndFeel;
import com.fenvetro.toschart.model.ChartNumberFormatHelper;
import com.fenvetro.toschart.model.ChartingPoint;
import com.fenvetro.toschart.model.Utils;
import com.fenvetro.toschart.regular.laf.PaletteLafBuilder;
import com.fenvetro.toschart.regular.model.ChartColor;
import com.fenvetro.toschart.regular.widgets.colorchooser.ChartColorUpdateListener;
import com.fenvetro.toschart.regular.widgets.colorchooser.ColorChooser;
import com.fenvetro.toschart.regular.widgets.colorchooser.ColorChooserBuilder;
import com.fenvetro.toschart.thinkscript.integration.ThinkscriptUiIntegrationUtil;
import com.fenvetro.toschart.widgets.BoolComboBox;
import com.fenvetro.toschart.widgets.RevertibleComboBoxEditor;
import com.fenvetro.toschart.widgets.ScreenSizeUtils;
import com.fenvetro.toschart.widgets.ScrollablePanel;
import com.fenvetro.toschart.widgets.TextEditorPanel;
import com.fenvetro.toschart.widgets.renderers.BaseListCellRenderer;
import com.fenvetro.toschart.widgets.renderers.RendererOfNamedCell;
import com.fenvetro.toschart.widgets.validation.Validator;
import com.fenvetro.toschart.widgets.validation.Validators;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.beans.BeanInfo;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.function.Supplier;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ComboBoxEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

import org.jetbrains.annotations.NonNls;

/**
 * Serves as the one ActionListener for its buttons and numeric fields, telling them apart by event
 * source in actionPerformed, and as the DocumentListener that rechecks the name and text-note
 * editors on each keystroke.
 */
@SuppressWarnings("SpellCheckingInspection")
public class FormatDrawingDialog extends JDialog implements DocumentListener, ActionListener {
    /**
     * Used to log reflection failures while reading initial values and bad document offsets in
     * updateStatus.
     */
    private static final Logging log = Logging.getLogging(FormatDrawingDialog.class);

    /**
     * Base border for every titled section in the dialog, read from UIManager once when the class
     * loads.
     */
    public static final Border LIST_BORDER = UIManager.getBorder("List.border");

    /**
     * Component name given to the arrow size combo so populateArrowStyle can tell it apart from
     * other combos found among the panel's children.
     */
    @NonNls
    private static final String SIZE_NAME = "Size";
    /**
     * The style and width combos of a Curve panel carry these names; submitCurveProperty uses them
     * to tell the two combos apart when reading the panel back.
     */
    @NonNls
    private static final String STYLE_NAME = "style";
    @NonNls
    private static final String WIDTH_NAME = "width";
    private static final String TITLE = LocalizerHook.getString_u("toschart.config.formatdrawing.FormatDrawingDialog.Title", "Properties");
    /**
     * Shared empty arrays handed to the curve table when a Fibonacci or ratio property value is
     * null, so the table model always gets an array.
     */
    private static final FibonacciCurve[] EMPTY_FIBONACCI_CURVES = new FibonacciCurve[0];
    private static final RatioCurve[] EMPTY_RATIO_CURVES = new RatioCurve[0];
    private static final String SAVE_AS_DEFAULT = LocalizerHook.getString_u(
            "toschart.config.formatdrawing.FormatDrawingDialog.SaveAsDefaultButton", "Save as default");
    private static final String SAVE_AS_DEFAULT_BUTTON_TOOLTIP = LocalizerHook.getString_u(
            "toschart.config.formatdrawing.FormatDrawingDialog.SaveAsDefaultButtonTooltip", "Current drawing settings will be applied for this drawing as default");
    private static final String RESTORE_DEFAULT_BUTTON_TOOLTIP = LocalizerHook.getString_u(
            "toschart.config.formatdrawing.FormatDrawingDialog.RestoreDefaultButtonTooltip", "Reset user defaults for this drawing. Factory default settings will be applied after next drawing addition");

    private static final String STYLE_LABEL = LocalizerHook
            .getString_u("toschart.config.formatdrawing.FormatDrawingDialog.StyleLabel", "Style:");
    private static final String WIDTH_LABEL = LocalizerHook
            .getString_u("toschart.config.formatdrawing.FormatDrawingDialog.WidthLabel", "Width:");
    private static final String DIRECTION_LABEL = LocalizerHook.getString_u("toschart.config.formatdrawing.FormatDrawingDialog.DirectionLabel",
            "Direction:");
    /**
     * These templates take the property title from getPropertyTitle as their single %s argument.
     */
    private static final String SET_PROPERTY_ERROR_MESSAGE = LocalizerHook.getString_u("toschart.config.formatdrawing.FormatDrawingDialog.SetPropertyErrorMessage",
            "Set %s, please.");
    private static final String INCORRECT_PROPERTY_ERROR_MESSAGE = LocalizerHook.getString_u(
            "toschart.config.formatdrawing.FormatDrawingDialog.IncorrectPropertyErrorMessage", "Incorrect %s.");
    private static final String INCORRECT_PROPERTY_VALUE_ERROR_MESSAGE = LocalizerHook.getString_u(
            "toschart.config.formatdrawing.FormatDrawingDialog.IncorrectPropertyValueErrorMessage", "Incorrect %s value");
    private static final String ADD_CURVE_BUTTON = LocalizerHook.getString_u("toschart.config.formatdrawing.FormatDrawingDialog.AddCurveButton",
            "Add curve");
    private static final String VALUE_LABEL = LocalizerHook.getString_u("toschart.config.formatdrawing.FormatDrawingDialog.ValueLabel",
            "Value: ");
    /**
     * Takes two arguments in this order: the property title, then the error message of the
     * validator that rejected the text.
     */
    private static final String INVALID_PROPERTY_VALUE_ERROR_MESSAGE = LocalizerHook.getString_u(
            "toschart.config.formatdrawing.FormatDrawingDialog.InvalidPropertyValueErrorMessage",
            "Inadmissible value for %1$s. %2$s");
    private static final String NO_CURVES_ERROR_MESSAGES = LocalizerHook.getString_u(
            "toschart.config.formatdrawing.FormatDrawingDialog.NoCurvesErrorMessages", "There are no curves to edit.");
    /**
     * The %d is filled with Drawing.MAX_CURVES_COUNT when the curve table is already full.
     */
    private static final String IMPOSSIBLE_ADD_CURVES_ERROR_MESSAGE = LocalizerHook.getString_u(
            "toschart.config.formatdrawing.FormatDrawingDialog.ImpossibleAddCurvesErrorMessage",
            "Impossible to add curves more then %d.");
    private static final String NO_SELECTED_CURVE_ERROR_MESSAGE = LocalizerHook.getString_u(
            "toschart.config.formatdrawing.FormatDrawingDialog.NoSelectedCurveErrorMessage",
            "There is no selected curve to remove.");
    private static final String SET_COLOR_FOR_ALL_CURVES_BUTTON = LocalizerHook.getString_u(
            "toschart.config.formatdrawing.FormatDrawingDialog.SetColorForAllCurvesButton",
            "Set color for all curves");
    private static final String REMOVE_CURVE_BUTTON = LocalizerHook.getString_u(
            "toschart.config.formatdrawing.FormatDrawingDialog.RemoveCurveButton",
            "Remove curve");
    private static final String DATE_LABEL = LocalizerHook.getString_u(
            "toschart.config.formatdrawing.FormatDrawingDialog.DateLabel",
            "Date: ");
    private static final String SIZE_LABEL = LocalizerHook.getString_u(
            "toschart.config.formatdrawing.FormatDrawingDialog.SizeLabel",
            "Size:");
    private static final String POINT_PROPERTY_PANEL_TITLE = LocalizerHook.getString_u(
            "toschart.config.formatdrawing.FormatDrawingDialog.PointPropertyPanelTitle",
            "%s point:");
    private static final String DEFAULT_CURVE_PROP_PANEL_TITLE = LocalizerHook.getString_u(
            "toschart.config.formatdrawing.FormatDrawingDialog.DefaultCurvePropPanelTitle",
            "%s curve properties:");
    private static final String PROPERTIES_PANEL_TITLE = LocalizerHook.getString_u(
            "toschart.config.formatdrawing.FormatDrawingDialog.PropertiesPanelTitle",
            "%s properties:");
    private static final String FIBONACCI_PROPERTY_NAME = LocalizerHook.getString_u(
            "toschart.config.formatdrawing.FormatDrawingDialog.FibonacciPropertyName",
            "Fibonacci");
    private static final String RATIO_PROPERTY_NAME = LocalizerHook.getString_u(
            "toschart.config.formatdrawing.FormatDrawingDialog.RatioPropertyName",
            "Ratio");
    private static final String MODE_LABEL = LocalizerHook.getString_u(
            "toschart.config.formatdrawing.FormatDrawingDialog.ModeLabel",
            "Mode:");
    //copy curves

    public static Function<FibonacciCurve[], FibonacciCurve[]> copyFibCurves =
            c -> {
                // Builds a new array of the same length in which each element is constructed from
                // the original curve at the same index; the result is handed to the table model
                // with the data on every setData call.
                FibonacciCurve[] curves = new FibonacciCurve[c.length];
                for (int i = 0; i < c.length; i++) curves[i] = new FibonacciCurve(c[i]);
                return curves;
            };

    /**
     * Same as copyFibCurves for ratio curves, so add and remove handlers can share one generic
     * path by taking the matching copy function.
     */
    public static Function<RatioCurve[], RatioCurve[]> copyRatioCurves =
            c -> {
                RatioCurve[] curves = new RatioCurve[c.length];
                for (int i = 0; i < c.length; i++) curves[i] = new RatioCurve(c[i]);
                return curves;
            };


    /**
     * Editable properties of the current drawing after filtering and reordering; applyChanges
     * iterates this array, so its order is also the order in which setters are called.
     */
    private PropertyDescriptor[] properties;
    /**
     * Maps each property to the panel built for it; applyChanges reads values back from this
     * panel's children, and a property with no entry here is never written.
     */
    private final Map<PropertyDescriptor, JPanel> editorPanels = new HashMap<PropertyDescriptor, JPanel>();
    /**
     * Color choosers for Curve, CustomColor and ArrowStyle properties, looked up by property at
     * submit time because the chooser itself is not found by scanning panel children.
     */
    private final Map<PropertyDescriptor, ColorChooser> editorColors = new HashMap<PropertyDescriptor, ColorChooser>();
    /**
     * Holds a single space when there is no error so the label keeps its height in the footer.
     */
    private final JLabel statusLabel = new JLabel(" ");
    /**
     * Built by the look-and-feel component factory in the constructor, so it cannot be initialized
     * here like the other buttons.
     */
    private final JButton ok;
    private final JButton cancel = new JButton(StringConstants.CANCEL_BUTTON);

    /**
     * These two buttons live across reinit calls; their action listener is added once in
     * addButtonListeners.
     */
    private final JButton saveAsDefault = new JButton(SAVE_AS_DEFAULT);
    private final JButton restoreDefault = new JButton(StringConstants.RESET_TO_FACTORY_DEFAULT);

    /**
     * Each of these editor references points to the last panel or field of its kind built by
     * reinit; actionPerformed and updateStatus compare event sources and documents against them.
     */
    private FontStylePanel fontStylePanel;
    private JTextField doubleEditField;
    private JTextField periodEditField;
    private final JButton fiboCurveAddButton = new JButton(ADD_CURVE_BUTTON);
    private final JButton ratioCurveAddButton = new JButton(ADD_CURVE_BUTTON);
    private CurveTable curveTable;
    private final JButton fiboCurveRemoveButton = new JButton(REMOVE_CURVE_BUTTON);
    private final JButton ratioCurveRemoveButton = new JButton(REMOVE_CURVE_BUTTON);
    private JButton fiboCurveColorButton;
    private JTextField editField;
    private TextEditorPanel textEditorPanel;
    /**
     * Text a numeric field had when it gained focus; shared by all numeric fields and written back
     * when the typed text fails validation.
     */
    private String oldValue;
    private Drawing drawing;
    private ChartContext context;
    /**
     * Becomes true after the first centering on the owner, so later reinit calls keep the dialog
     * wherever the user moved it.
     */
    private boolean locationInited;
    /**
     * Name fields are checked with the drawing-name validator and multi-line text with the
     * text-note validator, both while typing and again on OK.
     */
    private final Validator drawingNameValidator = Validators.getDrawingNameValidator();
    private final Validator textNoteValidator = Validators.getTextNoteValidator();

    private ChartLookAndFeel laf;

    /**
     * Opens modeless so the chart stays usable; the OK button must be created before initDialog
     * because addButtonListeners sets its text and listener.
     */
    public FormatDrawingDialog(Window owner, ChartLookAndFeel laf) {
        super(owner, TITLE, Dialog.ModalityType.MODELESS);
        this.laf = laf;
        ok = laf.getComponentFactory().createPrimaryActionButton();
        initDialog();
    }

    /**
     * Items at indices 0, 1 and 2 show curve styles 1, 2 and 3, so a style value maps to index
     * style - 1; createCurvePropertyPanel relies on this.
     */
    public static JComboBox<CurveStyleIcon> createStyleCombo() {
        return new JComboBox<CurveStyleIcon>(
                new CurveStyleIcon[]{new CurveStyleIcon(1), new CurveStyleIcon(2),
                        new CurveStyleIcon(3)});
    }

    /**
     * Offers widths 1 to 5 with width w at index w - 1, which createCurvePropertyPanel uses to
     * preselect the current width.
     */
    public static JComboBox<Integer> createWidthCombo() {
        return new JComboBox<Integer>(new Integer[]{1, 2, 3, 4, 5});
    }

    /**
     * Fixes the size, sets tooltips and listeners, and disposes the dialog when its window is
     * closed.
     */
    private void initDialog() {
        setResizable(false);
        initTooltips();
        addButtonListeners();
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    }

    private void initTooltips() {
        saveAsDefault.setToolTipText(SAVE_AS_DEFAULT_BUTTON_TOOLTIP);
        restoreDefault.setToolTipText(RESTORE_DEFAULT_BUTTON_TOOLTIP);
    }

    /**
     * Registers this dialog once on the footer buttons; clearAll removes listeners only from
     * direct children of the content pane, which these buttons are not.
     */
    private void addButtonListeners() {
        ok.setText(StringConstants.OK_BUTTON);
        ok.addActionListener(this);
        cancel.addActionListener(this);
        saveAsDefault.addActionListener(this);
        restoreDefault.addActionListener(this);
    }

    /**
     * Gets bean info for the drawing class down to IndicatorBasedPaintable, keeps the properties
     * Utils.isPropertyBeanable accepts, then keeps only those carrying a ParameterMode annotation
     * on the read or write method whose write annotation does not ask to hide it.
     */
    private static PropertyDescriptor[] extractProperties(Drawing drawing) {
        Class<?> drawingClass = drawing.getClass();
        PropertyDescriptor[] beanableProperties = null;
        BeanInfo beanInfo = BaseUtils.getBeanInfo(drawingClass, IndicatorBasedPaintable.class);
        if (beanInfo != null) {
            beanableProperties = Arrays.stream(beanInfo.getPropertyDescriptors())
                    .filter(Utils::isPropertyBeanable)
                    .toArray(PropertyDescriptor[]::new);
        }
        List<PropertyDescriptor> filteredProperties = new ArrayList<>();

        // Objects.requireNonNull makes the loop throw when no bean info was found, instead of
        // returning an empty list.
        for (int i = 0; i < Objects.requireNonNull(beanableProperties).length; i++) {
            ParameterMode writeParamMode = beanableProperties[i].getWriteMethod().getAnnotation(
                    ParameterMode.class);
            ParameterMode readParamMode = beanableProperties[i].getReadMethod().getAnnotation(
                    ParameterMode.class);
            // Example: a property annotated only on its getter is kept; one annotated on both with
            // the setter marked isHide is dropped; one annotated on neither is dropped.
            if ((writeParamMode != null || readParamMode != null) &&
                    (writeParamMode == null || !writeParamMode.isHide())) {
                filteredProperties.add(beanableProperties[i]);
            }
        }

        return filteredProperties.toArray(PropertyDescriptor[]::new);
    }

    /**
     * Calls each getter on the instance and returns the values in the same order as the
     * descriptors; a property without a getter gets null, and if any getter throws, the error is
     * logged and the array is returned with the remaining slots left null.
     */
    private static Object[] listDefaultValues(Object instance, PropertyDescriptor... properties) {
        Object[] defaultValues = null;
        try {
            defaultValues = new Object[properties.length];
            for (int i = 0; i < properties.length; i++) {
                Method m = properties[i].getReadMethod();
                if (m != null)
                    defaultValues[i] = m.invoke(instance);
            }
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
        return defaultValues;
    }

    /**
     * Rebuilds the whole dialog for a drawing: clears old editors, stores drawing and context,
     * takes the look and feel from the context, then builds, packs and positions the new content.
     */
    public void reinit(Drawing drawing, final ChartContext context) {
        // Must run before the new drawing is stored so old panels, their listeners and the editor
        // maps do not mix with the new ones.
        clearAll();
        this.drawing = drawing;
        this.context = context;
        // Updated before any panel is created, because the color choosers, curve table and font
        // panel take their palette and fonts from laf.
        laf = context.getLookAndFeel();
        properties = extractProperties(drawing);
        // Ordering happens before values are read so defaultValues[i] always belongs to
        // properties[i].
        restorePropertiesOrdering();
        final Object[] defaultValues = listDefaultValues(drawing, properties);

        JPanel content = new FormatDrawingScrollablePanel();

        content.setLayout(new BoxLayout(content, BoxLayout.Y_AXIS));
        JPanel stringPanel = new JPanel();
        stringPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        JPanel textPanel = new JPanel();
        textPanel.setLayout(new BoxLayout(textPanel, BoxLayout.Y_AXIS));
        // Three columns with as many rows as needed, holding booleans, label box choices and the
        // short enum combos.
        JPanel booleanPanel = new JPanel(new GridLayout(0, 3));
        JPanel enumPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        JPanel pointPanel = new JPanel();
        pointPanel.setLayout(new BoxLayout(pointPanel, BoxLayout.Y_AXIS));
        JPanel curvePanel = new JPanel();
        curvePanel.setLayout(new BoxLayout(curvePanel, BoxLayout.Y_AXIS));

        for (int i = 0; i < properties.length; i++) {
            PropertyDescriptor property = properties[i];
            Object value = defaultValues[i];
            // A property whose getter returned null gets no panel, so applyChanges skips it and
            // the drawing keeps that value.
            if(value == null) {
                continue;
            }
            ParameterMode writeParamMode = property.getWriteMethod().getAnnotation(ParameterMode.class);
            ParameterMode readParamMode = property.getReadMethod().getAnnotation(ParameterMode.class);
            Class<?> propertyType = property.getPropertyType();
            if (propertyType == String.class) {
                JPanel panel;
                if (readParamMode != null && readParamMode.isMultiLineText()) {
                    panel = createTextPropertyPanel(property, (String) value);
                    textPanel.add(panel);
                } else {
                    panel = createStringPropertyPanel(property, (String) value);
                    stringPanel.add(panel);
                }
                editorPanels.put(property, panel);
            } else if (propertyType == ChartingPoint.class) {
                // A point whose price is hidden is edited as a time only; its panel holds a
                // DateSelectionPanel that submitChartingPointProperty reads back.
                if (writeParamMode != null && writeParamMode.isHidePrice()) {
                    JPanel panel = createDatePropertyPanel(property, writeParamMode, ((ChartingPoint) value).getTime());
                    pointPanel.add(panel);
                    editorPanels.put(property, panel);
                } else {
                    // The date selector is shown unless the setter's annotation asks to hide the
                    // date, for example on points that edit only a price.
                    boolean showDate = (writeParamMode == null || !writeParamMode.isHideDate());
                    JPanel panel = createChartingPointPropertyPanel(property, (ChartingPoint) value, showDate);
                    pointPanel.add(panel);
                    editorPanels.put(property, panel);
                }
            } else if (propertyType == Curve.class) {
                JPanel panel = createCurvePropertyPanel(property, (Curve) value);
                curvePanel.add(panel);
                editorPanels.put(property, panel);
            } else if (propertyType == Double.class || propertyType == double.class) {
                JPanel panel = createDoublePropertyPanel(property, readParamMode,(Double)value);
                pointPanel.add(panel);
                editorPanels.put(property, panel);
            } else if (propertyType == int.class) {
                JPanel panel = createPeriodPropertyPanel(property, (Integer) value);
                pointPanel.add(panel);
                editorPanels.put(property, panel);
            } else if (propertyType == long.class) {
                // A long property is treated as a time in milliseconds and shown with a date
                // editor.
                JPanel panel = createDatePropertyPanel(property, writeParamMode,(Long)value);
                pointPanel.add(panel);
                editorPanels.put(property, panel);
            } else if (propertyType == FibonacciCurve[].class) {
                JPanel panel = createFibonacciCurvePropertyPanel(writeParamMode, (FibonacciCurve[]) value);
                curvePanel.add(panel);
                editorPanels.put(property, panel);
            } else if (propertyType == RatioCurve[].class) {
                JPanel panel = createRatioCurvePropertyPanel(writeParamMode, (RatioCurve[]) value);
                curvePanel.add(panel);
                editorPanels.put(property, panel);
            } else if (propertyType == FontStyle.class) {
                JPanel panel = createFontPropertyPanel(property, (FontStyle) value);
                curvePanel.add(panel);
                editorPanels.put(property, panel);
            } else if (propertyType == CustomColor.class) {
                JPanel panel = createCustomColorPropertyPanel(property, (CustomColor) value);
                curvePanel.add(panel);
                editorPanels.put(property, panel);
            } else if (propertyType == boolean.class) {
                JPanel panel = createBooleanPropertyPanel(property, (Boolean) value);
                booleanPanel.add(panel);
                editorPanels.put(property, panel);
            } else if (drawing instanceof LabelBoxOwner && propertyType == LabelBoxShowing.class) {
                JPanel showingPanel = createComboBoxPanel(property, DrawingUtil.LABELBOX_SHOWINGS_FOR_MENU, value);
                booleanPanel.add(showingPanel);
                editorPanels.put(property, showingPanel);
            } else if (drawing instanceof LabelBoxOwner && propertyType == LabelBoxPosition.class) {
                JPanel positionPanel = createComboBoxPanel(property, DrawingUtil.LABELBOX_POSITIONS_FOR_MENU, value);
                booleanPanel.add(positionPanel);
                editorPanels.put(property, positionPanel);
            } else if (propertyType == PriceLevel.NameStyle.class) {
                JPanel panel = createNameStylePanel(property, writeParamMode, (PriceLevel.NameStyle) value);
                booleanPanel.add(panel);
                editorPanels.put(property, panel);
            } else if (propertyType == TextNote.TextAlignment.class ||
                    propertyType == NameStyleVertical.class ||
                    propertyType == AndrewPitchfork.CalculationMode.class) {
                JPanel panel = createEnumPropertyPanel(property, (Enum<?>) value);
                booleanPanel.add(panel);
                editorPanels.put(property, panel);
            } else if (propertyType == TextNote.TextNoteDisplayMode.class) {
                JPanel panel = createNamedEnumPanel(property, (TextNote.TextNoteDisplayMode) value);
                booleanPanel.add(panel);
                editorPanels.put(property, panel);
            } else if (propertyType == AndrewPitchfork.NameStyle.class) {
                JPanel panel = createNamedEnumPanel(property, (AndrewPitchfork.NameStyle) value);
                booleanPanel.add(panel);
                editorPanels.put(property, panel);
            } else if (propertyType == CoeffFibonacci.class) {
                JPanel panel = createCoeffFibonacciPanel(property, (CoeffFibonacci) value);
                booleanPanel.add(panel);
                editorPanels.put(property, panel);
            } else if (drawing instanceof RegressionChannel && propertyType == RegressionChannel.Deviation.class) {
                JPanel panel = createDeviationModePanel((RegressionChannel) drawing, (RegressionChannel.Deviation) value);
                enumPanel.add(panel);
                editorPanels.put(property, panel);
            } else if (drawing instanceof RegressionLine && propertyType == RegressionLine.Price.class && ((RegressionLine) drawing).shouldHavePriceLabel()) {
                JPanel panel = createNamedEnumPanel(property, (RegressionLine.Price) value);
                enumPanel.add(panel);
                editorPanels.put(property, panel);
            } else if(propertyType == ArrowStyle.class) {
                JPanel panel = createArrowStylePropertyPanel(property, (ArrowStyle) value);
                curvePanel.add(panel);
                editorPanels.put(property, panel);
            } else if(propertyType == TrendLine.ArrowType.class) {
                JPanel panel = createArrowsPropertyPanel(property, (TrendLine.ArrowType) value);
                booleanPanel.add(panel);
                editorPanels.put(property, panel);
            }
        }

        // Sections are stacked top to bottom in this fixed order regardless of property order;
        // property order only decides position inside a section.
        content.add(stringPanel);
        content.add(textPanel);
        content.add(booleanPanel);
        content.add(enumPanel);
        content.add(pointPanel);
        content.add(curvePanel);

        JPanel mainPanel = new JPanel(new BorderLayout());

        // Content goes at the top and the footer at the bottom, so the scroll pane's preferred
        // size, capped by FormatDrawingScrollablePanel, decides the dialog height.
        mainPanel.add(createScrollPane(content), BorderLayout.PAGE_START);
        mainPanel.add(createFooterPanel(), BorderLayout.PAGE_END);

        getContentPane().add(mainPanel, BorderLayout.CENTER);

        // pack sizes the dialog to the new content before the first centering, so centering uses
        // the final size.
        pack();
        repaint();
        if (!locationInited) {
            setLocationRelativeTo(getOwner());
            locationInited = true;
        }

        // Reflects whether the context already holds a saved default for this drawing class.
        updateRestoreEnabling();
    }

    /**
     * Places OK as primary, Cancel on the right, Save as default on the left and the reset button
     * in its own slot, with the status label showing validation errors.
     */
    private Component createFooterPanel() {
        return laf.getDialogComponentFactory().createDialogFooterBuilder()
                .withPrimaryButton(ok)
                .withRightButtons(cancel)
                .withStatusLabel(statusLabel)
                .withLeftButtons(saveAsDefault)
                .withResetButton(restoreDefault)
                .build();
    }

    /**
     * Horizontal scrolling is off, so the content's width sets the dialog width and only height is
     * limited and scrolled.
     */
    private static JScrollPane createScrollPane(JPanel content) {
        //Create a scrollable area and panel with all the drawing definitions.
        JScrollPane scrollPane = new JScrollPane(content, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        scrollPane.setAutoscrolls(true);
        return scrollPane;
    }

    /**
     * Reset is enabled only while a saved default exists for the drawing's class; called after
     * each reinit and each action.
     */
    private void updateRestoreEnabling() {
        boolean hasDefault = context.getDefaultForDrawing(drawing.getClass()) != null;
        restoreDefault.setEnabled(hasDefault);
    }

    /**
     * Detaches this dialog from buttons and text fields that are direct children of the content
     * pane, removes all content, empties both editor maps, clears the status text and re-enables
     * OK, which updateStatus may have disabled.
     */
    private void clearAll() {
        Container contentPane = getContentPane();
        Component[] components = contentPane.getComponents();
        for (Component component : components) {
            if (component instanceof AbstractButton) {
                ((AbstractButton) component).removeActionListener(this);
            } else if (component instanceof JTextField) {
                JTextField field = (JTextField) component;
                field.removeActionListener(this);
                field.getDocument().removeDocumentListener(this);
            }
        }
        contentPane.removeAll();
        editorPanels.clear();
        editorColors.clear();
        statusLabel.setText(" ");
        ok.setEnabled(true);
    }

    /**
     * Moves properties with a nonzero order() in their getter annotation to the end, sorted by
     * that order; the rest keep their introspection order in front. A taken order slot makes the
     * property try the next integer. Example: A(0), B(2), C(2), D(1) gives B at 2, C at 3, D at 1,
     * and the result A, D, B, C.
     */
    private void restorePropertiesOrdering() {
        SortedMap<Integer, PropertyDescriptor> orderingProperties = new TreeMap<Integer, PropertyDescriptor>();
        ArrayList<PropertyDescriptor> buffProperties = new ArrayList<PropertyDescriptor>(Arrays.asList(properties));
        for (final PropertyDescriptor property : properties) {
            if (property.getReadMethod() != null) {
                ParameterMode prop = property.getReadMethod().getAnnotation(ParameterMode.class);
                if (prop != null && prop.order() != 0) {
                    int orderIndex = prop.order();
                    // Probes upward from the requested index until a free key is found, so two
                    // properties never overwrite each other in the map.
                    while (true) {
                        if (!orderingProperties.containsKey(orderIndex)) {
                            orderingProperties.put(orderIndex, property);
                            buffProperties.remove(property);
                            break;
                        }
                        orderIndex++;
                    }
                }
            }
        }
        // TreeMap values come out in ascending key order, so ordered properties follow unordered
        // ones lowest order first.
        buffProperties.addAll(orderingProperties.values());
        // The list has the same length as the old array, so toArray fills and returns that array
        // itself.
        properties = buffProperties.toArray(properties);
    }

    /**
     * Uses the annotation's field name as label and falls back to the property title when that
     * name is empty.
     */
    private static JPanel createNameStylePanel(PropertyDescriptor property, ParameterMode writeParamMode, PriceLevel.NameStyle value){
        String title = FormatDrawingDialogConstants.getFieldName(writeParamMode);
        if(title.isEmpty()) {
            title = getPropertyTitle(property);
        }
        JPanel panel = new JPanel();
        panel.add(new JLabel(title));
        JComboBox<PriceLevel.NameStyle> editor = new JComboBox<>(PriceLevel.NameStyle.values());
        editor.setSelectedItem(value);
        panel.add(editor);
        return panel;
    }

    /**
     * Fills the combo with every constant of the value's enum; getDeclaringClass gives the enum
     * type even when a constant has its own class body.
     */
    private static JPanel createEnumPropertyPanel(PropertyDescriptor property, Enum<?> enumValue) {
        String title = getPropertyTitle(property);
        JPanel panel = new JPanel();
        panel.add(new JLabel(title));
        JComboBox<? extends Enum<?>> comboBox = new JComboBox<>(enumValue.getDeclaringClass().getEnumConstants());
        comboBox.setSelectedItem(enumValue);
        panel.add(comboBox);
        return panel;
    }

    /**
     * Lists all arrow types and shows them with icons through LineEndingsComboboxRenderer.
     */
    private static JPanel createArrowsPropertyPanel(PropertyDescriptor property, TrendLine.ArrowType value) {
        String title = getPropertyTitle(property);
        JPanel panel = new JPanel();
        panel.add(new JLabel(title));
        JComboBox<TrendLine.ArrowType> comboBox = new JComboBox<>(TrendLine.ArrowType.values());
        comboBox.setSelectedItem(value);
        comboBox.setRenderer(new LineEndingsComboboxRenderer());
        panel.add(comboBox);
        return panel;
    }

    /**
     * Generic combo editor whose items come from a supplied array; submitComboBoxProperty later
     * passes its selected item straight to the setter.
     */
    private static <T> JPanel createComboBoxPanel(PropertyDescriptor property, T[] values, T selectedValue) {
        String title = getPropertyTitle(property);
        JLabel positionLabel = new JLabel(title);
        JComboBox<T> comboBox = new JComboBox<>();
        comboBox.setModel(new DefaultComboBoxModel<T>(values));
        comboBox.setSelectedItem(selectedValue);
        JPanel panel = new JPanel();
        panel.add(positionLabel);
        panel.add(comboBox);
        return panel;
    }

    /**
     * Shows each arrow size as text plus a picture of an arrow of that size.
     */
    public static class ArrowSizeComboBoxRenderer extends BaseListCellRenderer {

        /**
         * One icon per size, built once when the class loads and shared by all combos.
         */
        private static final Map<Arrow.Size, Icon> ICONS = new EnumMap<>(Arrow.Size.class);

        static {
            for(Arrow.Size size : Arrow.Size.values()) {
                ICONS.put(size, new ArrowIcon(new Arrow(size)));
            }
        }

        @Override
        public JLabel getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            JLabel label = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            Arrow.Size size = (Arrow.Size) value;
            label.setIcon(ICONS.get(size));
            return label;
        }
    }

    /**
     * Shows arrow types as icons only, except NONE, which has no icon and keeps its text.
     */
    public static class LineEndingsComboboxRenderer extends BaseListCellRenderer {

        private static final Map<TrendLine.ArrowType, Icon> ICONS = new EnumMap<>(TrendLine.ArrowType.class);

        static {
            for(TrendLine.ArrowType arrowType : TrendLine.ArrowType.values()) {
                // NONE is left out of the map, so the renderer never sets an icon for it.
                if(arrowType == TrendLine.ArrowType.NONE) {
                    continue;
                }
                ICONS.put(arrowType, new LineArrowsIcon(arrowType));
            }

        }

        @Override
        public JLabel getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            JLabel label = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            TrendLine.ArrowType arrowType = (TrendLine.ArrowType) value;
            // Text is cleared only when an icon is shown, so NONE stays readable.
            if(arrowType != TrendLine.ArrowType.NONE) {
                label.setText(null);
                label.setIcon(ICONS.get(arrowType));
            }
            return label;
        }
    }

    /**
     * Builds a titled grid with rows for direction toggles, a size combo and a color chooser; a
     * null value falls back to a new ArrowStyle so each control still gets an initial selection.
     */
    private JPanel createArrowStylePropertyPanel(PropertyDescriptor property, ArrowStyle value) {
        if(value == null) {
            value = new ArrowStyle();
        }
        String title = getPropertyTitle(property);
        JPanel panel = new JPanel(new GridLayout(2, 2));

        String panelTitle = String.format(PROPERTIES_PANEL_TITLE, title);
        panel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(LIST_BORDER, panelTitle), BorderFactory.createEmptyBorder(5, 5, 5, 5)));

        JPanel row;

        row = new JPanel(new FlowLayout());
        row.add(new JLabel(DIRECTION_LABEL));

        // The group keeps at most one direction selected; populateArrowStyle takes the selected
        // button's name as the direction.
        ButtonGroup bg = new ButtonGroup();
        for (ArrowDrawing.Direction d : ArrowDrawing.Direction.values()) {
            Icon icon = d.getIcon();
            JToggleButton b = new JToggleButton(icon);
            // The constant name is stored on the button so ArrowDrawing.Direction.valueOf can map
            // it back on submit.
            b.setName(d.name());
            b.setSelected(value.getDirection() == d);
            // Adds 10 pixels to each icon dimension so the toggle shows a border around the icon.
            b.setPreferredSize(new Dimension(icon.getIconWidth() + 10, icon.getIconHeight() + 10));
            row.add(b);
            bg.add(b);
        }
        panel.add(row);

        row = new JPanel(new FlowLayout());
        row.add(new JLabel(SIZE_LABEL));
        JComboBox<Arrow.Size> comboBox = new JComboBox<>(Arrow.Size.values());
        comboBox.setName(SIZE_NAME);
        comboBox.setRenderer(new ArrowSizeComboBoxRenderer());
        comboBox.setSelectedItem(value.getSize());
        row.add(comboBox);
        panel.add(row);


        row = new JPanel(new FlowLayout());
        row.add(new JLabel(StringConstants.COLOR_LABEL));
        ChartColor initialColor = ThinkscriptUiIntegrationUtil.convertToChartColor(value.getColor());
        ColorChooser chooser = new ColorChooserBuilder(laf.getPaletteLookAndFeel())
                .withInitialColor(initialColor)
                .build();
        // Registered by property so populateArrowStyle can read the chosen color, since the
        // chooser's button alone does not expose it while scanning.
        editorColors.put(property, chooser);
        row.add(chooser.getButton());
        panel.add(row);
        return panel;
    }

    /**
     * Single-line editor for a String property; it also becomes the editField that updateStatus
     * checks against the name validator.
     */
    private JPanel createStringPropertyPanel(PropertyDescriptor property, String value) {
        JPanel panel = new JPanel();
        String title = getPropertyTitle(property);
        panel.add(new JLabel(title + ": "));
        editField = new JTextField(50);
        // Listener is added before setText so the initial text is validated too and OK is disabled
        // at once if it is already invalid.
        editField.getDocument().addDocumentListener(this);
        editField.setText((value != null) ? value : "");
        panel.add(editField);
        return panel;
    }

    /**
     * Multi-line editor for a String property whose getter annotation asks for multi-line text;
     * its document is checked with the text-note validator.
     */
    private JPanel createTextPropertyPanel(PropertyDescriptor property, String value) {
        String title = getPropertyTitle(property);
        textEditorPanel = new TextEditorPanel(title, value);
        textEditorPanel.getTextPane().getDocument().addDocumentListener(this);
        return textEditorPanel;
    }

    /**
     * Shows the price in a text field and, when showDate is true, a date selector;
     * submitChartingPointProperty reads both back from this panel's direct children.
     */
    private JPanel createChartingPointPropertyPanel(PropertyDescriptor property, ChartingPoint value, boolean showDate) {
        String title = getPropertyTitle(property);
        JPanel panel = new JPanel();

        String panelTitle = String.format(POINT_PROPERTY_PANEL_TITLE, title);
        panel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(LIST_BORDER, panelTitle), BorderFactory.createEmptyBorder(5, 5, 5, 5)));
        panel.add(new JLabel(VALUE_LABEL));
        final JTextField value_field = new JTextField(25);
        // Pressing Enter with text that does not parse as a number puts back the text saved on
        // focus gain.
        value_field.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                JTextComponent source = (JTextComponent) e.getSource();
                if (Double.isNaN(ChartNumberFormatHelper.parseValue(source.getText(), context))) {
                    source.setText(oldValue);
                }
            }
        });
        // Focus gain stores the current text so a later invalid entry can be undone; focus loss
        // reformats or reverts it, with negatives allowed for prices.
        value_field.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent e) {
                oldValue = ((JTextComponent) e.getSource()).getText();
            }

            public void focusLost(FocusEvent e) {
                // After the drawing is closed, focus changes caused by disposal must not touch the
                // field.
                if (drawing.isClosed()) {
                    return;
                }
                Object source = e.getSource();
                validateDoubleParametr(source, true);
            }
        });
        value_field.setText(ChartNumberFormatHelper.formatValue(value.getValue(), drawing));
        panel.add(value_field);
        // Without a date selector, submit leaves time at -1 and relies on the hide-date branch to
        // keep the stored time.
        if (showDate) {
            ComponentFactory componentFactory = context.getLookAndFeel().getComponentFactory();
            panel.add(new DateSelectionPanel(value.getTime(), context.getTimeZone(), componentFactory));
        }
        return panel;
    }

    /**
     * Builds a two-row grid of labels over a color chooser, style combo and width combo; a null
     * value is replaced by a new Curve so the selections have a source.
     */
    private JPanel createCurvePropertyPanel(PropertyDescriptor property, Curve value) {
        if (value == null)
            value = new Curve();
        String title = getPropertyTitle(property);
        JPanel panel = new JPanel(new GridLayout(2, 3));

        String panelTitle = String.format(PROPERTIES_PANEL_TITLE, title);
        panel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(LIST_BORDER, panelTitle), BorderFactory.createEmptyBorder(5, 5, 5, 5)));
        panel.add(new JLabel(StringConstants.COLOR_LABEL));
        panel.add(new JLabel(STYLE_LABEL));
        panel.add(new JLabel(WIDTH_LABEL));

        ChartColor initialColor = ThinkscriptUiIntegrationUtil.convertToChartColor(value.getColor());
        ColorChooser colorEdit = new ColorChooserBuilder(laf.getPaletteLookAndFeel())
                .withInitialColor(initialColor)
                .build();
        editorColors.put(property, colorEdit);
        panel.add(new TableColorChooserPanel(colorEdit));

        JComboBox<CurveStyleIcon> styleEdit = createStyleCombo();
        styleEdit.setName(STYLE_NAME);
        // Selection by index relies on styles starting at 1; style 2 selects index 1.
        styleEdit.setSelectedIndex(value.getStyle() - 1);
        panel.add(styleEdit);

        JComboBox<Integer> widthEdit = createWidthCombo();
        widthEdit.setName(WIDTH_NAME);
        // Width 3 selects index 2, the third item of createWidthCombo.
        widthEdit.setSelectedIndex(value.getWidth() - 1);
        panel.add(widthEdit);

        return panel;
    }

    /**
     * Numeric editor whose focus-loss check lets negatives through unless the setter's annotation
     * says they are not allowed.
     */
    private JPanel createDoublePropertyPanel(PropertyDescriptor property, ParameterMode doubleProp, Double value) {
        JPanel panel = new JPanel();
        String title = getPropertyTitle(property);
        String name = getPropertyName(property);
        panel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(LIST_BORDER, title), BorderFactory.createEmptyBorder(5, 5, 5, 5)));
        panel.add(new JLabel(name + ": "));
        doubleEditField = new JTextField(25);
        doubleEditField.addActionListener(this);
        doubleEditField.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent e) {
                oldValue = ((JTextComponent) e.getSource()).getText();
            }

            public void focusLost(FocusEvent e) {
                if (drawing.isClosed()) {
                    return;
                }
                Object source = e.getSource();
                // No annotation means negatives are allowed.
                boolean canBeNegative = doubleProp == null || doubleProp.canBeNegative();
                validateDoubleParametr(source, canBeNegative);
            }
        });
        panel.add(doubleEditField);
        doubleEditField.setText(ChartNumberFormatHelper.formatValue(value, drawing));
        return panel;
    }

    /**
     * Shows a time property either as a read-only formatted date, when the annotation marks it not
     * modifiable, or as an editable DateSelectionPanel.
     */
    private JPanel createDatePropertyPanel(PropertyDescriptor property, ParameterMode paramMode, Long value) {
        String title = getPropertyTitle(property);
        JPanel panel = new JPanel();
        panel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(LIST_BORDER, title), BorderFactory.createEmptyBorder(5, 5, 5, 5)));
        JPanel comp;
        // applyChanges skips properties whose annotation is not modifiable, so the read-only field
        // is never read back.
        if (paramMode != null && !paramMode.isModificate()) {
            comp = new JPanel();
            comp.add(new JLabel(DATE_LABEL));

            // The format depends on whether the chart is daily ranged and on the chart time zone,
            // matching the DateSelectionPanel used for editable dates.
            DateFormat format = DateSelectionPanel.createDateFormat(context.isDailyRanged(), context.getTimeZone());
            JTextField dateField = new JTextField(format.format(new Date(value)));
            dateField.setEditable(false);
            comp.add(dateField);
        } else {
            ComponentFactory componentFactory = context.getLookAndFeel().getComponentFactory();
            comp = new DateSelectionPanel(value, context.getTimeZone(), componentFactory);
        }
        panel.add(comp);
        return panel;
    }

    /**
     * Integer editor that only accepts non-negative whole numbers while editing; the annotation
     * tooltip is set only when it is not empty.
     */
    private JPanel createPeriodPropertyPanel(PropertyDescriptor property, int value) {
        JPanel panel = new JPanel();
        String title = getPropertyTitle(property);
        String name = getPropertyName(property);
        String tooltip = getToolTip(property);
        panel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(LIST_BORDER, title), BorderFactory.createEmptyBorder(5, 5, 5, 5)));
        panel.add(new JLabel(name + ": "));
        periodEditField = new JTextField(25);
        if (!tooltip.isEmpty()) {
            periodEditField.setToolTipText(tooltip);
        }
        periodEditField.addActionListener(this);
        // Focus gain saves the text for reverting; focus loss runs validateIntParametr unless the
        // drawing is already closed.
        periodEditField.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent e) {
                oldValue = ((JTextField) e.getSource()).getText();
            }

            public void focusLost(FocusEvent e) {
                if (drawing.isClosed()) {
                    return;
                }
                Object source = e.getSource();
                validateIntParametr(source);
            }
        });
        panel.add(periodEditField);

        periodEditField.setText(String.valueOf(value));
        return panel;
    }

    /**
     * Builds the Fibonacci curve table, with negative values allowed unless the annotation says
     * otherwise, and the simple palette for new colors.
     */
    private JPanel createFibonacciCurvePropertyPanel(ParameterMode parameterMode, FibonacciCurve ... value) {
        return createDefaultCurvePropertyPanel(FormatDrawingDialogConstants.getFieldName(parameterMode),
                () -> DefaultCurveTableModel.getFibonacciCurveTableModel(parameterMode == null || parameterMode.canBeNegative(), false),
                () -> (value == null) ? EMPTY_FIBONACCI_CURVES : value,
                () -> PaletteLafBuilder.SIMPLE_PALETTE,
                copyFibCurves,
                fiboCurveAddButton,
                fiboCurveRemoveButton,
                FIBONACCI_PROPERTY_NAME);
    }

    /**
     * Same as the Fibonacci panel but for ratio curves, using the rainbow palette and their own
     * add and remove buttons.
     */
    private JPanel createRatioCurvePropertyPanel(ParameterMode parameterMode, RatioCurve ... value) {
        return createDefaultCurvePropertyPanel(FormatDrawingDialogConstants.getFieldName(parameterMode),
                () -> DefaultCurveTableModel.getRatioCurveTableModel(parameterMode == null || parameterMode.canBeNegative(), false),
                () -> (value == null) ? EMPTY_RATIO_CURVES : value,
                () -> PaletteLafBuilder.RAINBOW_PALETTE,
                copyRatioCurves,
                ratioCurveAddButton,
                ratioCurveRemoveButton,
                RATIO_PROPERTY_NAME);
    }

    /**
     * Shared builder for curve-array editors: creates the table model, loads it with the curves
     * and the copy function, wraps a CurveTable with add, remove and color-all buttons, and stores
     * the table in curveTable for the button handlers.
     */
    private <C extends Curve> JPanel createDefaultCurvePropertyPanel(
            String propertyName,
            Supplier<DefaultCurveTableModel<C>> dataModelProvider,
            Supplier<C[]> curveValueSupplier,
            Supplier<ChartColor[]> chartColorSupplier,
            Function<C[], C[]> copyCurvesFunction,
            JButton addButton, JButton removeButton, String defaultPropertyName) {
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        // An empty annotation field name falls back to the default name, such as Fibonacci or
        // Ratio, for the panel title.
        if(propertyName.isEmpty()) {
            propertyName = defaultPropertyName;
        }
        String title = String.format(DEFAULT_CURVE_PROP_PANEL_TITLE, propertyName);
        panel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(LIST_BORDER, title),
                BorderFactory.createEmptyBorder(5, 5, 5, 5)));
        DefaultCurveTableModel<C> model = dataModelProvider.get();
        model.setData(copyCurvesFunction, curveValueSupplier.get());
        curveTable = new CurveTable(laf.getPaletteLookAndFeel(), laf.getFontSizeConverter(), model, chartColorSupplier.get());

        JPanel button_panel = new JPanel();
        button_panel.add(addButton);
        // the buttons are reused between reinit calls
        addButton.removeActionListener(this);
        addButton.addActionListener(this);

        button_panel.add(removeButton);
        removeButton.removeActionListener(this);
        removeButton.addActionListener(this);

        // A new color button is made for each panel, so adding the listener once cannot register
        // it twice.
        fiboCurveColorButton = new JButton(SET_COLOR_FOR_ALL_CURVES_BUTTON);
        button_panel.add(fiboCurveColorButton);
        fiboCurveColorButton.addActionListener(this);

        // The header is added separately because the table is not inside a scroll pane, which
        // would normally show it.
        panel.add(curveTable.getTableHeader());
        panel.add(curveTable);
        panel.add(button_panel);

        return panel;
    }

    /**
     * Removes the selected row by copying the curves before and after it into an array one
     * shorter. Example: 4 curves with row 1 selected copies index 0 to slot 0 and indices 2 and 3
     * to slots 1 and 2. With no row selected it only shows an error.
     */
    private <C extends  Curve> void removeCurveButtonHandler(CurveTable table,
                                       Function<Integer, C[]> newFibCurves,
                                       Function<C[], C[]> copyCurves) {
        if (table.getSelectedRow() == -1) {
            showError(NO_SELECTED_CURVE_ERROR_MESSAGE);
        } else {
            @SuppressWarnings("unchecked")
            DefaultCurveTableModel<C> tableModel = (DefaultCurveTableModel<C>)table.getModel();
            C[] curves = tableModel.getData();
            C[] result = newFibCurves.apply(curves.length - 1);
            System.arraycopy(curves, 0, result, 0, table.getSelectedRow());
            System.arraycopy(curves, table.getSelectedRow() + 1, result, table.getSelectedRow(), curves.length - table.getSelectedRow() - 1);
            tableModel.setData(copyCurves, result);
            // Cancels any cell edit in progress so a stale editor does not write into the shifted
            // rows.
            table.editingCanceled(null);
            pack();
        }
    }

    /**
     * Appends a newly constructed curve at the end of a copy one element longer, then repacks the
     * dialog so the taller table fits.
     */
    private <C extends  Curve> void addCurveButtonHandler(CurveTable table,
                                    Function<Integer, C[]> newFibCurves,
                                    Supplier<C> newFibCurve,
                                    Function<C[], C[]> copyCurves) {

        @SuppressWarnings("unchecked")
        DefaultCurveTableModel<C> tableModel = (DefaultCurveTableModel<C>)table.getModel();
        C[] curves = tableModel.getData();
        // Refuses to grow past Drawing.MAX_CURVES_COUNT and reports that limit instead.
        if (curves.length >= Drawing.MAX_CURVES_COUNT) {
            String message = String.format(IMPOSSIBLE_ADD_CURVES_ERROR_MESSAGE, Drawing.MAX_CURVES_COUNT);
            showError(message);
        } else {
            C[] result = newFibCurves.apply(curves.length + 1);
            System.arraycopy(curves, 0, result, 0, curves.length);
            result[curves.length] = newFibCurve.get();
            tableModel.setData(copyCurves, result);
            pack();
        }
    }

    /**
     * The font panel is kept in a field because submitFontStyleProperty reads the style from it
     * directly rather than from panel children.
     */
    private JPanel createFontPropertyPanel(PropertyDescriptor property, FontStyle value) {
        fontStylePanel = new FontStylePanel(getPropertyTitle(property), value, laf);
        fontStylePanel.setVisible(true);
        return fontStylePanel;
    }

    /**
     * Shows one color chooser button; the chooser is registered by property for
     * submitCustomColorProperty.
     */
    private JPanel createCustomColorPropertyPanel(PropertyDescriptor property, CustomColor value) {
        JPanel panel = new JPanel();
        panel.add(new JLabel(StringConstants.COLOR_LABEL));
        ChartColor initialColor = ThinkscriptUiIntegrationUtil.convertToChartColor(value);
        ColorChooser chooser = new ColorChooserBuilder(laf.getPaletteLookAndFeel())
                .withInitialColor(initialColor)
                .build();
        editorColors.put(property, chooser);
        panel.add(chooser.getButton());
        return panel;
    }

    /**
     * Editable combo of Fibonacci coefficients whose editor is a RevertibleComboBoxEditor for
     * CoeffFibonacci, so typed text becomes a coefficient item.
     */
    private JPanel createCoeffFibonacciPanel(PropertyDescriptor property, CoeffFibonacci value) {
        String title = getPropertyTitle(property);
        JPanel panel = new JPanel();
        panel.add(new JLabel(title));
        JComboBox<CoeffFibonacci> comboBox = new JComboBox<>(CoeffFibonacci.getAllCoeff());
        final ComboBoxEditor editor = new RevertibleComboBoxEditor<>(CoeffFibonacci.class);
        comboBox.setEditor(editor);
        editor.getEditorComponent().addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                if (drawing.isClosed()) {
                    return;
                }
                // Sets the editor's own item back on focus loss so the text shown matches the item
                // the editor holds.
                editor.setItem(editor.getItem());
            }
        });
        // The combo is made editable after the editor is installed so the custom editor is the one
        // shown.
        comboBox.setEditable(true);
        comboBox.setSelectedItem(value);
        panel.add(comboBox);
        return panel;
    }

    /**
     * Fills the combo with mode names, not constants; for channels not based on the symbol,
     * MAX_DEVIATION_HL and SEGMENT_HIGH_LOW are left out. submitDeviationProperty maps the chosen
     * name back with getByName.
     */
    private static JPanel createDeviationModePanel(RegressionChannel drawing, RegressionChannel.Deviation deviation) {
        JPanel panel = new JPanel();
        panel.add(new JLabel(MODE_LABEL));
        JComboBox<String> comboBox = new JComboBox<>();
        for (final RegressionChannel.Deviation mode : RegressionChannel.Deviation.values()) {
            if (drawing.isBaseOnSymbol()) {
                comboBox.addItem(mode.getName());

            } else if (mode != RegressionChannel.Deviation.MAX_DEVIATION_HL && mode != RegressionChannel.Deviation.SEGMENT_HIGH_LOW) {
                comboBox.addItem(mode.getName());
            }
        }
        // Selecting by name matches the String items added above.
        comboBox.setSelectedItem(deviation.getName());
        panel.add(comboBox);
        return panel;
    }

    /**
     * Combo over all constants of a Named enum, displayed through RendererOfNamedCell so each item
     * shows through the Named interface.
     */
    private static <T extends Enum<T> & Named> JPanel createNamedEnumPanel(PropertyDescriptor property, T value) {
        String title = getPropertyTitle(property);
        JPanel panel = new JPanel();
        panel.add(new JLabel(title));
        JComboBox<T> comboBox = new JComboBox<>(value.getDeclaringClass().getEnumConstants());
        comboBox.setSelectedItem(value);
        comboBox.setRenderer(new RendererOfNamedCell<T>());
        panel.add(comboBox);
        return panel;
    }

    /**
     * Labels the true and false choices from the getter's annotation, while the title comes from
     * the setter's annotation through getPropertyTitle.
     */
    private static JPanel createBooleanPropertyPanel(PropertyDescriptor property, Boolean value) {
        String title = getPropertyTitle(property);
        JPanel panel = new JPanel();
        panel.add(new JLabel(title));
        ParameterMode annotation = property.getReadMethod().getAnnotation(ParameterMode.class);
        String nameForTrue = FormatDrawingDialogConstants.getTrueName(annotation);
        String nameForFalse = FormatDrawingDialogConstants.getFalseName(annotation);
        BoolComboBox editor = new BoolComboBox(nameForTrue, nameForFalse);
        editor.setValue(value);
        panel.add(editor);
        return panel;
    }

    /**
     * Parses the field with the chart's number format; on NaN, or a negative value when negatives
     * are not allowed, puts back oldValue. Otherwise formats the number for the drawing and parses
     * that text again, keeping the formatted text only if it still parses.
     */
    private void validateDoubleParametr(Object source, boolean canBeNegative) {
        double newValue = ChartNumberFormatHelper.parseValue(((JTextField) source).getText(), context);
        if (Double.isNaN(newValue) || (!canBeNegative && newValue < 0))
            ((JTextField) source).setText(oldValue);
        else {
            // Writing the formatted form back means the field shows exactly what
            // submitDoubleProperty will parse on OK.
            String formatted = ChartNumberFormatHelper.formatValue(newValue, drawing);
            double value = ChartNumberFormatHelper.parseValue(formatted, context);
            if (Double.isNaN(value)) {
                ((JTextField) source).setText(oldValue);
            } else {
                ((JTextField) source).setText(formatted);
            }
        }
    }

    /**
     * Reverts to oldValue when the text is not a whole number or is negative. Example: "-3" and
     * "abc" revert, an empty field reverts through NumberFormatException, and "12" stays.
     */
    private void validateIntParametr(Object source) {
        JTextComponent textComponent = (JTextComponent) source;
        try {
            Integer i = Integer.valueOf(textComponent.getText());
            if (i < 0)
                textComponent.setText(oldValue);
        } catch (NumberFormatException ignored) {
            textComponent.setText(oldValue);
        }
    }

    /**
     * Label shown before numeric fields: the annotation's field name when the setter is annotated,
     * otherwise the capitalized bean property name.
     */
    private static String getPropertyName(PropertyDescriptor property) {
        ParameterMode annotation = property.getWriteMethod().getAnnotation(ParameterMode.class);
        return annotation == null ? Utils.capitalize(property.getName()) : FormatDrawingDialogConstants.getFieldName(annotation);
    }

    /**
     * Tooltip text from the setter's annotation, as supplied by FormatDrawingDialogConstants.
     */
    private static String getToolTip(PropertyDescriptor property) {
        ParameterMode annotation = property.getWriteMethod().getAnnotation(ParameterMode.class);
        return FormatDrawingDialogConstants.getTooltip(annotation);
    }

    /**
     * Writes every modifiable property that has a panel into the given drawing and returns true
     * only if all succeeded. It is used for the edited drawing on OK and for a clone on Save as
     * default. On the first invalid value it shows an error and returns false, and properties
     * handled before it have already been set.
     */
    private boolean applyChanges(final Drawing drawing) {
        try {
            for (final PropertyDescriptor property : properties) {
                JPanel panel = editorPanels.get(property);
                if (Utils.isPropertyBeanable(property) && panel != null) {
                    ParameterMode writeParamMode = property.getWriteMethod().getAnnotation(ParameterMode.class);
                    // A setter without an annotation counts as modifiable; one whose annotation is
                    // not modifiable is skipped even if a panel shows it.
                    if (writeParamMode == null || writeParamMode.isModificate()) {
                        Component[] components = panel.getComponents();
                        Class<?> propertyType = property.getPropertyType();
                        if (propertyType == String.class) {
                            // Each submit helper returns true on failure, so a true result here
                            // ends the loop with false.
                            if (submitStringProperty(drawing, property, components)) return false;
                        } else if (propertyType == ChartingPoint.class) {
                            if (submitChartingPointProperty(drawing, property, writeParamMode, components)) return false;
                        } else if (propertyType == Curve.class) {
                            if (submitCurveProperty(drawing, property, components)) return false;
                        } else if (propertyType == Double.class || propertyType == double.class) {
                            if (submitDoubleProperty(drawing, property, components)) return false;
                        } else if (propertyType == int.class) {
                            if (submitIntProperty(drawing, property, components)) return false;
                        } else if (propertyType == long.class) {
                            if (submitLongProperty(drawing, property, components)) return false;
                        } else if (propertyType == FibonacciCurve[].class || propertyType == RatioCurve[].class) {
                            submitDefaultCurveProperty(drawing, property, components);
                        } else if (propertyType == FontStyle.class) {
                            if (submitFontStyleProperty(drawing, property)) return false;
                        } else if (propertyType == CustomColor.class) {
                            submitCustomColorProperty(drawing, property);
                        } else if (propertyType == boolean.class) {
                            submitBooleanProperty(drawing, property, components);
                        } else if (propertyType == CoeffFibonacci.class) {
                            submitEnumProperty(drawing, property, components);
                        } else if (propertyType == RegressionChannel.Deviation.class) {
                            submitDeviationProperty(drawing, property, components);
                        } else if(propertyType == ArrowStyle.class) {
                            submitArrowStyleProperty(drawing, property, components);
                        } else if (propertyType == LabelBoxPosition.class){
                            submitComboBoxProperty(drawing, property, components);
                        } else if (propertyType == LabelBoxShowing.class){
                            submitComboBoxProperty(drawing, property, components);
                        } else if(Enum.class.isAssignableFrom(propertyType)) {
                            submitEnumProperty(drawing, property, components);
                        }
                    }
                }
            }
            return true;
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Passes the selected item of every combo among the panel's children to the setter; each enum
     * panel holds one combo, so the setter runs once.
     */
    protected void submitEnumProperty(final Drawing drawing, PropertyDescriptor property,
                                      Component... components) throws IllegalAccessException, InvocationTargetException {
        for (Component c : components) {
            if (c instanceof JComboBox) {
                JComboBox<?> comboBox = (JComboBox<?>)c;
                property.getWriteMethod().invoke(drawing, comboBox.getSelectedItem());
            }
        }
    }

    /**
     * Converts the selected mode name back to a Deviation constant through getByName before
     * calling the setter.
     */
    private static void submitDeviationProperty(final Drawing drawing, PropertyDescriptor property,
                                         Component... components) throws IllegalAccessException, InvocationTargetException {
        for (Component component1 : components) {
            if (component1 instanceof JComboBox) {
                Method m = property.getWriteMethod();
                //noinspection SuspiciousMethodCalls
                m.invoke(drawing, RegressionChannel.Deviation.getByName((((JComboBox) component1).getSelectedItem()).toString()));
            }
        }
    }

    /**
     * Writes the BoolComboBox value; the label next to it is ignored because only BoolComboBox
     * children match.
     */
    private static void submitBooleanProperty(final Drawing drawing, PropertyDescriptor property,
                                              Component... components) throws IllegalAccessException, InvocationTargetException {
        for (Component component1 : components) {
            if (component1 instanceof BoolComboBox) {
                Method m = property.getWriteMethod();
                m.invoke(drawing, ((BoolComboBox) component1).getValue());
            }
        }
    }

    /**
     * Reads the chooser stored for this property and converts its ChartColor to a CustomColor for
     * the setter.
     */
    private void submitCustomColorProperty(final Drawing drawing, PropertyDescriptor property)
            throws IllegalAccessException, InvocationTargetException {
        ColorChooser colorChooser = editorColors.get(property);
        Method m = property.getWriteMethod();
        CustomColor customColor = ThinkscriptUiIntegrationUtil.convertToCustomColor(colorChooser.getColor());
        m.invoke(drawing, customColor);
    }

    /**
     * A null style from the font panel counts as invalid input and is reported; returns true on
     * that failure, following the other submit helpers.
     */
    private boolean submitFontStyleProperty(final Drawing drawing, PropertyDescriptor property)
            throws IllegalAccessException, InvocationTargetException {
        FontStyle fontStyle = fontStylePanel.getFontStyle();
        if (fontStyle != null) {
            Method m = property.getWriteMethod();
            m.invoke(drawing, fontStyle);
        } else {
            showError(String.format(INCORRECT_PROPERTY_ERROR_MESSAGE, getPropertyTitle(property)));
            return true;
        }
        return false;
    }

    /**
     * Builds a new ArrowStyle from the panel's controls and sets it, so parts of the old style not
     * held by the controls are not carried over.
     */
    private void submitArrowStyleProperty(final Drawing drawing, PropertyDescriptor property,
                                          Component... components) throws InvocationTargetException, IllegalAccessException {

        ArrowStyle style = new ArrowStyle();
        populateArrowStyle(components, property, style);
        Method m = property.getWriteMethod();
        m.invoke(drawing, style);

    }

    /**
     * Walks the component tree depth first, because the size combo and direction buttons sit
     * inside row panels, not directly in the property panel.
     */
    private void populateArrowStyle(Component[] components, PropertyDescriptor property, ArrowStyle style) {
        JComboBox<?> comboBox;
        JToggleButton button;
        for(Component c : components) {
            // Recursion covers each row; every call also sets the color at the end, with the same
            // chooser each time.
            if(c instanceof JPanel) {
                populateArrowStyle(((JPanel) c).getComponents(), property, style);
            } else if(c instanceof JComboBox) {
                comboBox = (JComboBox<?>) c;
                if(SIZE_NAME.equals(comboBox.getName())) {
                    Arrow.Size size = (Arrow.Size) comboBox.getSelectedItem();
                    style.setSize(size);
                }
            } else if(c instanceof JToggleButton){
                button = (JToggleButton) c;
                if(button.isSelected()) {
                    // The button name was set to the constant name when the panel was built, so
                    // valueOf maps it back exactly.
                    ArrowDrawing.Direction direction = ArrowDrawing.Direction.valueOf(button.getName());
                    style.setDirection(direction);
                }
            }
        }

        ColorChooser colorChooser = editorColors.get(property);
        CustomColor customColor = ThinkscriptUiIntegrationUtil.convertToCustomColor(colorChooser.getColor());
        style.setColor(customColor);

    }

    /**
     * Passes the selected item of the panel's combo to the setter unchanged; the items are the
     * label box constants given to createComboBoxPanel.
     */
    private static <T>void submitComboBoxProperty(final Drawing drawing, PropertyDescriptor property, Component... components) throws InvocationTargetException, IllegalAccessException {
        for (Component c : components) {
            if (c instanceof JComboBox) {
                @SuppressWarnings("unchecked")
                JComboBox<T> comboBox = (JComboBox<T>) c;
                T value = (T)comboBox.getSelectedItem();
                Method m = property.getWriteMethod();
                m.invoke(drawing, value);
            }
        }
    }

    /**
     * Finds the CurveTable among the panel's children and sets the model's current curve array.
     */
    private static void submitDefaultCurveProperty(final Drawing drawing, PropertyDescriptor property,
                                                   Component... components) throws IllegalAccessException, InvocationTargetException {
        for (Component component1 : components) {
            if (component1 instanceof CurveTable) {
                CurveTable curveTable = (CurveTable) component1;
                // Stops any edit in progress so the value typed into a cell is stored in the model
                // before the data is read.
                if (curveTable.isEditing()) {
                    curveTable.getCellEditor().stopCellEditing();
                }
                // The array is wrapped in an Object[] so invoke passes it as the single argument
                // instead of spreading its elements as separate arguments.
                Method m = property.getWriteMethod();
                //noinspection RedundantCast
                m.invoke(drawing, new Object[]{((DefaultCurveTableModel) curveTable.getModel()).getData()});
            }
        }
    }

    /**
     * Parses the field as an Integer and sets it; text that is not a whole number is reported and
     * returns true.
     */
    private boolean submitIntProperty(final Drawing drawing, PropertyDescriptor property,
                                   Component... components) throws IllegalAccessException, InvocationTargetException {
        for (final Component component1 : components) {
            if (component1 instanceof JTextField) {
                try {
                    Integer value = Integer.valueOf(((JTextField) component1).getText());
                    Method m = property.getWriteMethod();
                    m.invoke(drawing, value);
                } catch (NumberFormatException e) {
                    showError(String.format(INCORRECT_PROPERTY_ERROR_MESSAGE, getPropertyTitle(property)));
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Parses with the chart number format; NaN is reported as an incorrect value and returns true,
     * otherwise the double is set.
     */
    private boolean submitDoubleProperty(final Drawing drawing, PropertyDescriptor property,
                                         Component... components) throws IllegalAccessException, InvocationTargetException {
        for (Component component1 : components) {
            if (component1 instanceof JTextField) {
                double value = ChartNumberFormatHelper.parseValue(((JTextComponent) component1).getText(), context);
                if (Double.isNaN(value)) {
                    showError(String.format(INCORRECT_PROPERTY_ERROR_MESSAGE, getPropertyTitle(property)));
                    return true;
                } else {
                    Method m = property.getWriteMethod();
                    m.invoke(drawing, value);
                }
            }
        }
        return false;
    }
    
    /**
     * Collects style and width from the named combos and the color from the stored chooser, then
     * sets a new Curve. -1 marks a combo that was not found; a missing combo or a null color is
     * reported and returns true.
     */
    private boolean submitCurveProperty(final Drawing drawing, PropertyDescriptor property,
                                        Component... components) throws IllegalAccessException, InvocationTargetException {
        int width = -1;
        int style = -1;
        for (Component component1 : components) {
            if (component1 instanceof JComboBox) {
                if (STYLE_NAME.equals(component1.getName())) {
                    style = ((CurveStyleIcon) ((JComboBox) component1).getSelectedItem()).getStyle();
                } else if (WIDTH_NAME.equals(component1.getName())) {
                    //noinspection RedundantCast
                    width = (Integer) ((JComboBox) component1).getSelectedItem();
                }
            }
        }
        // Color comes from editorColors because the chooser sits inside a TableColorChooserPanel
        // that the scan above does not inspect.
        ChartColor chartColor = editorColors.get(property).getColor();
        CustomColor color = ThinkscriptUiIntegrationUtil.convertToCustomColor(chartColor);
        if (color == null || width == -1 || style == -1) {
            showError(String.format(SET_PROPERTY_ERROR_MESSAGE, getPropertyTitle(property)));
            return true;
        } else {
            Method m = property.getWriteMethod();
            m.invoke(drawing, new Curve(color, style, width));
        }
        return false;
    }


    /**
     * Combines the time from a DateSelectionPanel and the price from a text field into a new
     * ChartingPoint; text that does not parse is reported at once.
     */
    private boolean submitChartingPointProperty(final Drawing drawing, PropertyDescriptor property, ParameterMode writeParamMode,
                                                Component... components) throws IllegalAccessException, InvocationTargetException {
        // -1 marks a part that the panel does not contain, such as the price of a point edited
        // only by date.
        double value = -1;
        String strValue = null;
        long time = -1;
        for (Component component1 : components) {
            if (component1 instanceof DateSelectionPanel) {
                time = ((DateSelectionPanel) component1).getTime();
            } else if (component1 instanceof JTextField) {
                strValue = ((JTextComponent) component1).getText();
                value = ChartNumberFormatHelper.parseValue(strValue, context);
                if (Double.isNaN(value)) {
                    showError(String.format(INCORRECT_PROPERTY_VALUE_ERROR_MESSAGE, getPropertyTitle(property)));
                    return true;
                }
            }
        }

        Method writeMethod = property.getWriteMethod();
        Method readMethod = property.getReadMethod();
        ChartingPoint chartingPoint = (ChartingPoint) readMethod.invoke(drawing);
        // When the text equals the stored price in the drawing's format, the stored price is kept
        // so formatting does not round it. Example: a stored 101.23456 shown unchanged as
        // formatted text keeps 101.23456 instead of the parsed formatted number.
        if (strValue != null && ChartNumberFormatHelper.formatValue(chartingPoint.getValue(), drawing).equals(strValue)) {
            value = chartingPoint.getValue();
        }

        // Hide-price keeps the stored price with the new time; hide-date keeps the stored time
        // with the new price; otherwise both parts are needed, and a missing time is reported.
        if (writeParamMode != null && writeParamMode.isHidePrice() && time != -1) {
            writeMethod.invoke(drawing, new ChartingPoint(time, chartingPoint.getValue()));
        } else if (writeParamMode != null && writeParamMode.isHideDate() && value != -1) {
            writeMethod.invoke(drawing, new ChartingPoint(chartingPoint.getTime(), value));
        } else if (Double.isNaN(value) || time == -1) {
            showError(String.format(SET_PROPERTY_ERROR_MESSAGE, getPropertyTitle(property)));
            return true;
        } else {
            writeMethod.invoke(drawing, new ChartingPoint(time, value));
        }
        return false;
    }

    /**
     * Validates and sets text from either a plain text field or the first text component inside a
     * scroll pane among the panel's children; returns true as soon as a validator rejects the
     * text.
     */
    private boolean submitStringProperty(final Drawing drawing, PropertyDescriptor property,
                                         Component... components) throws IllegalAccessException, InvocationTargetException {
        for (Component component1 : components) {
            if (component1 instanceof JTextField) {
                Method m = property.getWriteMethod();
                String value = ((JTextField) component1).getText();
                if (!isValidString(drawingNameValidator, value, property)) {
                    return true;
                }
                m.invoke(drawing, value);
            } else if (component1 instanceof JScrollPane) {
                Component[] components1 = ((JScrollPane) component1).getViewport().getComponents();
                for (Component component : components1) {
                    if (component instanceof JTextComponent) {
                        Method m = property.getWriteMethod();
                        String value = ((JTextComponent) component).getText();
                        if (!isValidString(textNoteValidator, value, property)) {
                            return true;
                        }
                        m.invoke(drawing, value);
                        break;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Sets the time from the DateSelectionPanel; a read-only date panel has none, but applyChanges
     * never reaches it because such properties are skipped.
     */
    private boolean submitLongProperty(final Drawing drawing, PropertyDescriptor property,
                                       Component... components) throws IllegalAccessException, InvocationTargetException {
        long time = -1;
        for (Component component1 : components) {
            if (component1 instanceof DateSelectionPanel) {
                time = ((DateSelectionPanel) component1).getTime();
            }
        }
        if (time != -1) {
            Method m = property.getWriteMethod();
            m.invoke(drawing, time);
        } else {
            showError(String.format(SET_PROPERTY_ERROR_MESSAGE, getPropertyTitle(property)));
            return true;
        }
        return false;
    }

    /**
     * Shows the validator's message with the property title when the text is rejected, and returns
     * whether it was accepted.
     */
    private boolean isValidString(Validator validator, String value, PropertyDescriptor property) {
        boolean isValid = validator.isValid(value);
        if (!isValid) {
            showError(String.format(INVALID_PROPERTY_VALUE_ERROR_MESSAGE, getPropertyTitle(property), validator.getErrorMessage()));
        }
        return isValid;
    }

    /**
     * Error dialogs are modal and parented to this dialog, so they block input until dismissed.
     */
    private void showError(String message) {
        JOptionPane.showMessageDialog(this, message, StringConstants.ERROR_DIALOG_TITLE, JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Uses the setter annotation's title name and falls back to the capitalized bean property name
     * when that name is empty.
     */
    private static String getPropertyTitle(PropertyDescriptor property) {
        ParameterMode annotation = property.getWriteMethod().getAnnotation(ParameterMode.class);
        String title = FormatDrawingDialogConstants.getTitleName(annotation);
        return title.isEmpty() ? Utils.capitalize(property.getName()) : title;
    }

    /**
     * All three document callbacks run the same check, so insertions, removals and attribute
     * changes all update the status line.
     */
    public void insertUpdate(DocumentEvent documentEvent) {
        updateStatus(documentEvent);
    }

    public void removeUpdate(DocumentEvent documentEvent) {
        updateStatus(documentEvent);
    }

    public void changedUpdate(DocumentEvent documentEvent) {
        updateStatus(documentEvent);
    }

    /**
     * Reads the full text of the changed document, picks the validator by which editor owns the
     * document, and either shows the validator message and disables OK or clears the status and
     * enables OK.
     */
    private void updateStatus(DocumentEvent documentEvent) {
        Document document = documentEvent.getDocument();
        String textStr = null;
        try {
            textStr = document.getText(0, document.getLength());
        } catch (BadLocationException e) {
            log.error(e.getMessage(), e);
            return;
        }
        Validator textValidator = null;
        // Documents are compared by identity with the last created name field and text editor; a
        // document matching neither leaves OK enabled.
        if (document == editField.getDocument()) {
            textValidator = drawingNameValidator;
        } else if (document == textEditorPanel.getTextPane().getDocument()) {
            textValidator = textNoteValidator;
        }
        if (textValidator != null && !textValidator.isValid(textStr)) {
            statusLabel.setText(textValidator.getErrorMessage());
            ok.setEnabled(false);
        } else {
            statusLabel.setText(" ");
            ok.setEnabled(true);
        }
    }

    /**
     * Dispatches on the event source by identity; each curve button operates on curveTable, the
     * table of the last curve panel built.
     */
    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        if (source == ok) {
            // The dialog closes, a full chart repaint is requested and the drawing is told
            // modification finished only when every property was applied.
            if (applyChanges(drawing)) {
                dispose();
                context.getEventManager().stateChanged(ChartChangeEvent.createFullRepaintEvent());
                drawing.afterFinishModification();
            }
        } else if (source == cancel) {
            dispose();
        } else if (source == doubleEditField) {
            // Pressing Enter in the double field runs the same check as focus loss, here with
            // negatives not allowed.
            validateDoubleParametr(source, false);
        } else if (source == periodEditField) {
            validateIntParametr(source);
        } else if (source == fiboCurveAddButton) {
            // The array and element constructors let the generic handlers build arrays and new
            // curves of the right type.
            addCurveButtonHandler(curveTable, FibonacciCurve[]::new, FibonacciCurve::new,
                    FormatDrawingDialog.copyFibCurves);
        } else if (source == ratioCurveAddButton) {
            addCurveButtonHandler(curveTable, RatioCurve[]::new, RatioCurve::new, FormatDrawingDialog.copyRatioCurves);
        } else if (source == fiboCurveRemoveButton) {
            removeCurveButtonHandler(curveTable, FibonacciCurve[]::new, FormatDrawingDialog.copyFibCurves);
        } else if (source == ratioCurveRemoveButton) {
            removeCurveButtonHandler(curveTable, RatioCurve[]::new, FormatDrawingDialog.copyRatioCurves);
        } else if (source == fiboCurveColorButton) {
            createColorChooser(source);
        } else if (source == saveAsDefault) {
            saveAsDefault();
        } else if (source == restoreDefault) {
            restoreDefault();
        }
        // Runs after every action, so the reset button follows save and reset at once.
        updateRestoreEnabling();
    }

    /**
     * Removes the stored default for the drawing's class from the context and notifies chart
     * listeners with that class.
     */
    private void restoreDefault() {
        context.getCommands().clearDefaultForDrawing(drawing.getClass());
        context.getCommands().getChart().fireChartEvent(ChartEventType.RESET_DRAWING_DEAULT, drawing.getClass());
    }

    /**
     * Applies the dialog's current values to an initialized clone, stores the clone as the default
     * for its class, notifies listeners, then closes the clone; the edited drawing itself is left
     * unchanged.
     */
    private void saveAsDefault() {
        Drawing copy = drawing.clone();
        copy.init(drawing.getContext());
        applyChanges(copy);
        context.setDefaultForDrawing(copy);
        context.getCommands().getChart().fireChartEvent(ChartEventType.DRAWING_DEFAULT, copy);
        copy.close();
    }

    /**
     * Shows a popup color chooser that sets one color on every curve of the current table; with no
     * rows it reports an error and shows nothing.
     */
    private void createColorChooser(Object source) {
        if (curveTable.getRowCount() == 0) {
            showError(NO_CURVES_ERROR_MESSAGES);
            return;
        }

        JPopupMenu chooser = new ColorChooserBuilder(laf.getPaletteLookAndFeel())
                .withListener(new ChartColorUpdateListener(){
                    @Override
                    public void onColorUpdate(ChartColor selectedColor) {
                        CustomColor customColor = ThinkscriptUiIntegrationUtil.convertToCustomColor(selectedColor);
                        ((DefaultCurveTableModel) curveTable.getModel()).setColorForAllCurves(customColor);
                    }
                })
                .buildPopup();

        JButton sourceButton = (JButton) source;
        // The popup opens under the button, horizontally centered on it.
        chooser.show(sourceButton, sourceButton.getWidth() / 2, sourceButton.getHeight());
    }

    /**
     * Returns the drawing passed to the last reinit call, or null before the first one.
     */
    public Drawing getTargetDrawing() {
        return drawing;
    }


    /**
     * Content panel whose preferred viewport is capped at 90% of the available screen space in
     * each direction, so a long property list scrolls instead of growing the dialog off screen.
     */
    private static class FormatDrawingScrollablePanel extends  ScrollablePanel {
        private static final float MAX_RELATIVE_SIZE = 0.9f;

        public FormatDrawingScrollablePanel() {
            super(null);
        }

        @Override
        public Dimension getPreferredScrollableViewportSize() {
            // The cap applies only to the viewport size, so the scroll pane, not the content,
            // shrinks when space is short.
            return ScreenSizeUtils.calculatePrefSizeLimitedByAvailableSpace(this, MAX_RELATIVE_SIZE, MAX_RELATIVE_SIZE);
        }
    }
}
