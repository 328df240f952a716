/*
 * Builds the Swing items for a chart's Style menu from the chart's ChartContext. Each setting
 * becomes a check box or a radio submenu: its first state is read from the context's style
 * settings, and its listener sends changes back through Commands or writes the settings directly.
 * createStyleMenu creates every item first, hides those whose setting is not a shortcut, then adds
 * them to one list in a fixed order, with null entries standing for separators. addItem wraps that
 * list into a single Style submenu. The get...Menu helpers each fill one ButtonGroup of radio
 * items and mark the current value, and createStyleMenuItems adds style-set entries backed by the
 * chart's sets manager.
 */
package com.fenvetro.toschart.control.menu;

import com.fenvetro.tos.chartdata.SymbolKind;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.thinkscript.UnitTestState;
import com.fenvetro.tos.thinkscript.constants.ChartPaintingType;
import com.fenvetro.tos.thinkscript.gui.GuiUtils;
import com.fenvetro.tos.thinkscript.gui.ThinkScriptIconInfo;
import com.fenvetro.toschart.central.ChartChangeEvent;
import com.fenvetro.toschart.config.TimeZoneChooser;
import com.fenvetro.toschart.contextmenu.ContextMenuUtils;
import com.fenvetro.toschart.control.ChartEventManager;
import com.fenvetro.toschart.control.menu.chartaggregation.RangeTypeMenu;
import com.fenvetro.toschart.control.settingsdialog.ChartSettingsDialog;
import com.fenvetro.toschart.core.Chart;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.core.ChartMode;
import com.fenvetro.toschart.core.ChartModeName;
import com.fenvetro.toschart.core.SymbolHelper;
import com.fenvetro.toschart.core.mytools.model.MyToolsViewMode;
import com.fenvetro.toschart.core.seasonality.SeasonalityStyle;
import com.fenvetro.toschart.crosshair.api.CrossType;
import com.fenvetro.toschart.crosshair.laf.CrosshairLookAndFeel;
import com.fenvetro.toschart.facade.ChartGroupManager;
import com.fenvetro.toschart.facade.StringConstants;
import com.fenvetro.toschart.facade.sharing.ShareChartAction;
import com.fenvetro.toschart.laf.FontStyle;
import com.fenvetro.toschart.laf.StyleSettingsLookAndFeel;
import com.fenvetro.toschart.model.AlertShowType;
import com.fenvetro.toschart.model.AxisScaleMode;
import com.fenvetro.toschart.model.CandleTypePalette;
import com.fenvetro.toschart.model.ChartAggregationSettings;
import com.fenvetro.toschart.model.ChartTypePalette;
import com.fenvetro.toschart.model.Commands;
import com.fenvetro.toschart.model.CommonStyleSettings;
import com.fenvetro.toschart.model.DataBoxMode;
import com.fenvetro.toschart.model.FuturesStyleSettings;
import com.fenvetro.toschart.model.MonkeyProfileTypePalette;
import com.fenvetro.toschart.model.OptionsStyleSettings;
import com.fenvetro.toschart.model.OrderShowType;
import com.fenvetro.toschart.model.OtherStyleSettings;
import com.fenvetro.toschart.model.PrintUtilities;
import com.fenvetro.toschart.model.StyleSettingsHelper;
import com.fenvetro.toschart.symbol.DividendAdjustment;
import com.fenvetro.toschart.utils.SnapUtils;
import com.fenvetro.toschart.widgets.DialogUtils;
import com.fenvetro.toschart.widgets.SettingInfo;
import com.fenvetro.toschart.widgets.timeframe.TimeFrameSettings;
import com.dxfeed.event.candle.CandlePrice;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;

import org.jetbrains.annotations.NonNls;

/**
 * <p>{@code StyleSubmenuCreator} is a utility class
 * which creates style submenu items for chart edit menu.</p>
 * <p>Items that shouldn't be shown are made invisible. <code>Separator</code> is marked
 * by <code>null</code> in the returned lists.<br/>
 * So, to process the result on the code side you should handle <code>null</code> items.</p>
 */
class StyleSubmenuCreator {

  @NonNls
  private static final String TEST_PRESAVED_SETS_MENU = "Test Presaved Sets";
  @NonNls
  private static final String CREATE_TEST_CASES_MENU = "Create Test Cases...";


  /**
   * Each label is looked up through LocalizerHook by its key, with the English text as the
   * fallback, and is resolved once when the class is initialized.
   */
  private static final String SETTINGS = LocalizerHook.getString_u("toschart.control.menu.StyleSubmenuCreator.SettingsMenu", "Settings...");
  private static final String STYLE_MENU = LocalizerHook.getString_u("toschart.control.menu.StyleSubmenuCreator.StyleMenu", "Style");
  /**
   * Format pattern: %s is filled by String.format with the chart mode name from the common style
   * settings, giving a title such as "Chart mode (X)" for a mode named X.
   */
  private static final String CHART_MODE_MENU = LocalizerHook.getString_u("toschart.control.menu.StyleSubmenuCreator.ChartModeMenu", "Chart mode (%s)");
  private static final String TIME_ZONE_MENU = LocalizerHook.getString_u("toschart.control.menu.StyleSubmenuCreator.TimeZoneMenu", "Time Zone");
  private static final String PRINT_CHART_MENU = LocalizerHook.getString_u("toschart.control.menu.StyleSubmenuCreator.PrintChartMenu", "Print chart...");
  private static final String RESET_TO_CHART_DEFAULT_MENU = LocalizerHook.getString_u("toschart.control.menu.StyleSubmenuCreator.ResetToChartDefaultMenu", "Reset to chart default");
  private static final String SET_CHART_DEFAULT_MENU = LocalizerHook.getString_u("toschart.control.menu.StyleSubmenuCreator.SetChartDefaultMenu", "Set chart default");
  private static final String SAVE_STYLE_MENU = LocalizerHook.getString_u("toschart.control.menu.StyleSubmenuCreator.SaveStyleMenu", "Save style...");
  private static final String LOAD_STYLE_MENU = LocalizerHook.getString_u("toschart.control.menu.StyleSubmenuCreator.LoadStyleMenu", "Load style");
  private static final String DELETE_STYLE_MENU = LocalizerHook.getString_u("toschart.control.menu.StyleSubmenuCreator.DeleteStyleMenu", "Delete style");
  private static final String TIME_FRAME_SETTINGS_MENU = LocalizerHook.getString_u("toschart.control.menu.StyleSubmenuCreator.TimeFrameSettingsMenu", "Time frame setup...");

  /**
   * Private so the class is used only through its static methods.
   */
  private StyleSubmenuCreator() {
  }

  /**
   * Wraps everything createStyleMenu returns into one Style submenu, with the settings icon from
   * the chart's look and feel. The list is passed to MenuUtils.createMenu as it is, nulls and
   * hidden items included.
   */
  public static void addItem(List<JMenuItem> menu, Chart chart) {
    JMenu menuStyle = MenuUtils.createMenu(STYLE_MENU, createStyleMenu(chart));
    StyleSettingsLookAndFeel laf = chart.getContext().getLookAndFeel().getStyleSettingsLookAndFeel();
    menuStyle.setIcon(laf.getSettingsIcon());
    menu.add(menuStyle);
  }

  /**
   * Creates style submenu.
   *
   * @param chart which submenu is created for.
   * @return style submenu.
   */
  public static List<JMenuItem> createStyleMenu(Chart chart) {
    // Works in three passes. First it creates every item with its plain title. Then, for each
    // setting, it either fills and wires the item or hides it. Finally it adds the items to the
    // list in display order. Most hidden items are still added, so the caller receives invisible
    // entries as well as null separators.
    final ChartContext context = chart.getContext();
    List<JMenuItem> list = new ArrayList<>();
    final Commands commands = context.getCommands();

    // Titles ending in " (value)" show the current setting without opening the submenu. The scale,
    // snap, crosshair snap, chart type and chart mode menus get that suffix here, when they are
    // created. The other menus get it further down, once their selected item is known.
    JMenu scaleStatus = new JMenu(SettingInfo.CHART_SCALE.getShortcutTitle() + " (" + context.getCommonStyleSettings().getAxisScaleMode().getTitle() + ")");
    JMenu crossMenu = new JMenu(SettingInfo.CROSS_TYPE.getShortcutTitle());
    JMenu dataBoxMenu = new JMenu(SettingInfo.DATABOX_MODE.getShortcutTitle());
    JMenu myToolsMode = new JMenu(SettingInfo.MY_TOOLS_MODE.getShortcutTitle());
    JMenu snapModeMenu = new JMenu(SettingInfo.SNAP_MODE.getShortcutTitle() + " (" + context.getCommonStyleSettings().getSnapMode().getTitle() + ")");
    JMenu crosshairSnapModeMenu = new JMenu(SettingInfo.CROSSHAIR_SNAP_MODE.getShortcutTitle() + " (" + context.getCommonStyleSettings().getCrosshairSnapMode().getTitle() + ")");
    // Orders is a single check box; alerts, by contrast, is a submenu of radio items.
    JCheckBoxMenuItem showOrder = new JCheckBoxMenuItem(SettingInfo.ORDERS.getShortcutTitle());
    JMenu showAlert = new JMenu(SettingInfo.ALERTS.getShortcutTitle());
    JMenu priceType = new JMenu(SettingInfo.PRICE_TYPE.getShortcutTitle());
    JMenu dividendAdjustment = new JMenu(SettingInfo.ADJUST_FOR_DIVIDENDS.getShortcutTitle());
    JMenu futuresDailyClosePrice = new JMenu(SettingInfo.FUTURES_DAILY_CLOSE_PRICE.getShortcutTitle());
    JMenu chartType = new JMenu(SettingInfo.CHART_TYPE.getShortcutTitle() + " (" + context.getChartMode().getChartPaintingType().getPrettyName() + ")");
    JMenu chartMode = new JMenu(String.format(CHART_MODE_MENU, context.getCommonStyleSettings().getChartModeName()));
    JCheckBoxMenuItem showExtendedSession = new JCheckBoxMenuItem(SettingInfo.TRADING_HOURS_ONLY.getShortcutTitle());
    JCheckBoxMenuItem highlightExtendedHours = new JCheckBoxMenuItem(SettingInfo.HIGHLIGHT_EXTENDED_HOURS.getShortcutTitle());
    JCheckBoxMenuItem startAtMarketOpening = new JCheckBoxMenuItem(SettingInfo.START_AGGREGATION_AT_MARKET_OPEN.getShortcutTitle());
    JCheckBoxMenuItem percentageView = new JCheckBoxMenuItem(SettingInfo.PERCENTAGE_VIEW.getShortcutTitle());
    JCheckBoxMenuItem percentageBubbles = new JCheckBoxMenuItem(SettingInfo.PERCENTAGE_BUBBLES.getShortcutTitle());
    JCheckBoxMenuItem synchronizeCrosshair = new JCheckBoxMenuItem(SettingInfo.SYNCHRONIZE_CROSSHAIR.getShortcutTitle());
    JCheckBoxMenuItem showStatusString = new JCheckBoxMenuItem(SettingInfo.HIDE_STATUS_STRING.getShortcutTitle());
    JCheckBoxMenuItem logScale = new JCheckBoxMenuItem(SettingInfo.USE_LOG_SCALE.getShortcutTitle());
    JCheckBoxMenuItem showVolume = new JCheckBoxMenuItem(SettingInfo.SHOW_VOLUME.getShortcutTitle());
    JCheckBoxMenuItem showStudies = new JCheckBoxMenuItem(SettingInfo.SHOW_STUDIES.getShortcutTitle());
    JCheckBoxMenuItem highlightStudies = new JCheckBoxMenuItem(SettingInfo.HIGHLIGHT_STUDIES.getShortcutTitle());
    JCheckBoxMenuItem showExpFriday = new JCheckBoxMenuItem(SettingInfo.SHOW_EXPIRATION_FRIDAY.getShortcutTitle());
    JCheckBoxMenuItem showRolloverLine = new JCheckBoxMenuItem(SettingInfo.SHOW_DAY_ROLLOVER_LINE.getShortcutTitle());
    JCheckBoxMenuItem showYearExpiration = new JCheckBoxMenuItem(SettingInfo.SHOW_YEAR_MARKING_LINE.getShortcutTitle());
    JCheckBoxMenuItem showContractChangeEvents = new JCheckBoxMenuItem(SettingInfo.SHOW_CONTRACT_CHANGE_EVENTS.getShortcutTitle());
    JCheckBoxMenuItem adjustForContractChanges = new JCheckBoxMenuItem(SettingInfo.ADJUST_FOR_CONTRACT_CHANGES.getShortcutTitle());
    JCheckBoxMenuItem showBubbles = new JCheckBoxMenuItem(SettingInfo.SHOW_BUBBLES.getShortcutTitle());
    JCheckBoxMenuItem showLastPriceBubble = new JCheckBoxMenuItem(SettingInfo.SHOW_LAST_PRICE_BUBBLE.getShortcutTitle());
    JCheckBoxMenuItem extendOrderPriceLevel = new JCheckBoxMenuItem(SettingInfo.EXTEND_ORDER_PRICE_LEVEL.getShortcutTitle());
    JCheckBoxMenuItem showSymbolLogo = new JCheckBoxMenuItem(SettingInfo.SHOW_SYMBOL_LOGO.getShortcutTitle());
    JCheckBoxMenuItem showTradeExecution = new JCheckBoxMenuItem(SettingInfo.SHOW_TRADE_EXECUTION.getShortcutTitle());

    JCheckBoxMenuItem showCorpActions = new JCheckBoxMenuItem(SettingInfo.SHOW_CORPORATE_ACTIONS.getShortcutTitle());
    JCheckBoxMenuItem showVideo = new JCheckBoxMenuItem(SettingInfo.SHOW_CNBC_VIDEO.getShortcutTitle());
    JCheckBoxMenuItem showOption = new JCheckBoxMenuItem(SettingInfo.SHOW_OPTIONS.getShortcutTitle());
    JCheckBoxMenuItem showLikefolio = new JCheckBoxMenuItem(SettingInfo.SHOW_LIKEFOLIO.getShortcutTitle());
    JCheckBoxMenuItem showOpenInterest = new JCheckBoxMenuItem(SettingInfo.SHOW_OPEN_INTEREST.getShortcutTitle());
    JCheckBoxMenuItem showTheoPrice = new JCheckBoxMenuItem(SettingInfo.SHOW_THEO_PRICE.getShortcutTitle());

    JCheckBoxMenuItem fitStudyToScreen = new JCheckBoxMenuItem(SettingInfo.FIT_STUDIES_TO_SCREEN.getShortcutTitle());
    JCheckBoxMenuItem fitArrowsToScreen = new JCheckBoxMenuItem(SettingInfo.FIT_ARROWS_TO_SCREEN.getShortcutTitle());
    JCheckBoxMenuItem fitOrderToScreen = new JCheckBoxMenuItem(SettingInfo.FIT_ORDERS_TO_SCREEN.getShortcutTitle());
    JCheckBoxMenuItem fitAlertToScreen = new JCheckBoxMenuItem(SettingInfo.FIT_ALERTS_TO_SCREEN.getShortcutTitle());
    JCheckBoxMenuItem fitHighLowToScreen = new JCheckBoxMenuItem(SettingInfo.FIT_HIGH_LOW_TO_SCREEN.getShortcutTitle());
    JCheckBoxMenuItem fitPatterns = new JCheckBoxMenuItem(SettingInfo.FIT_PATTERNS_TO_SCREEN.getShortcutTitle());
    JCheckBoxMenuItem fitPredictedRange = new JCheckBoxMenuItem(SettingInfo.FIT_PREDICTED_RANGE_TO_SCREEN.getShortcutTitle());
    JCheckBoxMenuItem keepTimeZoom = new JCheckBoxMenuItem(SettingInfo.KEEP_TIME_ZOOM.getShortcutTitle());
    JCheckBoxMenuItem keepPriceZoom = new JCheckBoxMenuItem(SettingInfo.KEEP_PRICE_ZOOM.getShortcutTitle());
    JCheckBoxMenuItem showGrid = new JCheckBoxMenuItem(SettingInfo.SHOW_GRID.getShortcutTitle());
    JCheckBoxMenuItem colorVolumeAsSymbolTick = new JCheckBoxMenuItem(SettingInfo.COLOR_VOLUME_AS_SYMBOL_TICKS.getShortcutTitle());
    JCheckBoxMenuItem overlapedVolume = new JCheckBoxMenuItem(SettingInfo.OVERLAPPED_VOLUME.getShortcutTitle());
    JCheckBoxMenuItem showUpperSubgraph = new JCheckBoxMenuItem(
            SettingInfo.SHOW_UPPER_SUBGRAPH.getShortcutTitle());

    JCheckBoxMenuItem highlightPhantomBars = new JCheckBoxMenuItem(SettingInfo.HIGHLIGHT_PHANTOM_RANGE_BARS.getShortcutTitle());
    JCheckBoxMenuItem enableLeftAxis = new JCheckBoxMenuItem(SettingInfo.ENABLE_LEFT_AXIS.getShortcutTitle());
    JCheckBoxMenuItem indicateClosePriceLevel = new JCheckBoxMenuItem(SettingInfo.EQUIVOLUME_CLOSE_PRICE_LEVEL.getShortcutTitle());

    JCheckBoxMenuItem highlightSeasons = new JCheckBoxMenuItem(SettingInfo.HIGHLIGHT_SEASONS.getShortcutTitle());
    JCheckBoxMenuItem highlightEarnings = new JCheckBoxMenuItem(SettingInfo.HIGHLIGHT_EARNINGS.getShortcutTitle());
    // Built completely here, radio items included; the SEASONALITY_STYLE check below decides only
    // whether it is visible.
    JMenu seasonalityStyle = createSeasonalityMenu(context);
    JMenu timeZoneMenu = new JMenu(TIME_ZONE_MENU);
    // The time zone submenu is filled before the TIMEZONE shortcut check, so when the check fails
    // the filled menu is only hidden.
    TimeZoneChooser.fillMajorTimeZonesMenu(chart.getChartPanel(), timeZoneMenu, context);

    // These settings objects are read once here. Some listeners below capture them, so those
    // listeners keep writing to the objects that were current when the menu was built.
    CommonStyleSettings commonStyleSettings = context.getCommonStyleSettings();
    OptionsStyleSettings optionsStyleSettings = context.getOptionsStyleSettings();
    OtherStyleSettings equitiesStyleSettings = context.getOtherStyleSettings();

    // Set to true as soon as any shortcut setting is enabled. Later it decides whether a separator
    // follows the My Tools entry, and it is passed to addTypeDependentItems so that method knows
    // whether it must add its own separator.
    boolean useShortCut = false;
    JMenuItem settings = new JMenuItem(SETTINGS);
    // A new settings dialog is created for the context on every click.
    settings.addActionListener(e -> ChartSettingsDialog.createDialog(context).showDialog());

    // Pattern repeated for each setting below. If StyleSettingsHelper.useSettingShortcut accepts
    // the setting, the item is filled, its state is set, its listener is attached and useShortCut
    // is raised. Otherwise the item is hidden, but it still exists and is usually still added to
    // the list.
    if (StyleSettingsHelper.useSettingShortcut(context, SettingInfo.CHART_SCALE)) {
      useShortCut = true;
      final List<JMenuItem> items = ScalingMenuBlock.getScaleStatusMenu(context);
      for (JMenuItem item : items) {
        // ScalingMenuBlock marks separators with null, the same convention this class uses, so
        // each null becomes a real separator inside the scale submenu.
        if (item == null) {
          scaleStatus.addSeparator();
        } else {
          scaleStatus.add(item);
        }
      }
    } else {
      scaleStatus.setVisible(false);
    }

    // Price type is offered only outside alerts and thinkBack modes, and only when its shortcut is
    // enabled.
    if (!context.isAlertsOrThinkBackMode() && StyleSettingsHelper.useSettingShortcut(context, SettingInfo.PRICE_TYPE)) {
      useShortCut = true;
      final List<JMenuItem> items = getPriceTypeMenu(context);
      CandlePrice currPriceType = StyleSettingsHelper.getPriceType(context);
      // The current price type is added to the title, localized the same way as the radio items.
      priceType.setText(priceType.getText() + " (" + StringConstants.localize(currPriceType) + ")");
      for (JMenuItem menuItem : items) {
        priceType.add(menuItem);
      }
    } else {
      priceType.setVisible(false);
    }

    // True when any of the symbol's kinds is STOCK, so a symbol with several kinds qualifies as
    // long as one of them is a stock.
    boolean symbolContainsStock = context.getExtendedSymbol().getSymbolKind().stream().anyMatch(kind -> kind == SymbolKind.STOCK);
    if (StyleSettingsHelper.useSettingShortcut(context, SettingInfo.ADJUST_FOR_DIVIDENDS) && symbolContainsStock) {
      useShortCut = true;
      DividendAdjustment current = context.getOtherStyleSettings().getDividendAdjustment();
      ButtonGroup group = new ButtonGroup();
      // Items follow the order of OtherStyleSettings.ORDERED_ADJUSTMENTS. The item equal to the
      // current adjustment starts selected, is made bold and has its text copied into the submenu
      // title.
      for (DividendAdjustment adjustment: OtherStyleSettings.ORDERED_ADJUSTMENTS) {
        boolean selected = adjustment == current;
        String localized = StringConstants.localizeDividendAdjustment(adjustment);
        final JRadioButtonMenuItem item = new JRadioButtonMenuItem(localized, selected);
        group.add(item);
        if (selected) {
          item.setFont(context.getLookAndFeel().getFontLookAndFeel().getFont(FontStyle.BOLD));
          dividendAdjustment.setText(SettingInfo.ADJUST_FOR_DIVIDENDS.getTitle() + " (" + localized + ")");
        }
        // Each listener captures its own loop value, so a click sends exactly that adjustment to
        // Commands.
        item.addActionListener((ActionEvent e) -> commands.setDividendsAdjustment(adjustment));
        dividendAdjustment.add(item);
      }
    } else {
      dividendAdjustment.setVisible(false);
    }

    if (!context.isAlertsOrThinkBackMode() && StyleSettingsHelper.useSettingShortcut(context, SettingInfo.FUTURES_DAILY_CLOSE_PRICE)) {
      useShortCut = true;
      // In the list from getFuturesDailyPriceMenu exactly one item is selected, and its text
      // becomes the title suffix. The menu itself is only added to the list further down, when the
      // aggregation period is daily.
      final List<JMenuItem> items = getFuturesDailyPriceMenu(context);
      for (JMenuItem menuItem : items) {
        futuresDailyClosePrice.add(menuItem);
        if (menuItem.isSelected()) {
          futuresDailyClosePrice.setText(futuresDailyClosePrice.getText() + " (" + menuItem.getText() + ")");
        }
      }
    } else {
      futuresDailyClosePrice.setVisible(false);
    }

    // Only the visibility is decided here; TimeZoneChooser added the items above.
    if (StyleSettingsHelper.useSettingShortcut(context, SettingInfo.TIMEZONE)) {
      useShortCut = true;
    } else {
      timeZoneMenu.setVisible(false);
    }

    if (StyleSettingsHelper.useSettingShortcut(context, SettingInfo.CROSS_TYPE)) {
      useShortCut = true;
      final List<JMenuItem> items = getCrossMenu(context);
      // getCrossMenu adds its items in CrossType.values() order, so index i maps to the i-th
      // constant. The item matching the current cross state supplies the title suffix. If either
      // loop order changed without the other, the suffix would name the wrong cross type.
      for (int i = 0; i < items.size(); i++) {
        crossMenu.add(items.get(i));
        if (CrossType.values()[i] == commonStyleSettings.getCrossState()) {
          crossMenu.setText(crossMenu.getText() + " (" + items.get(i).getText() + ")");
        }
      }
    } else {
      crossMenu.setVisible(false);
    }

    if (!context.isAlertsOrThinkBackMode() && StyleSettingsHelper.useSettingShortcut(context, SettingInfo.DATABOX_MODE)) {
      useShortCut = true;
      final List<JMenuItem> items = getDataBoxMenu(context);
      // Same index mapping as for the cross menu, here against DataBoxMode.values() and the data
      // box mode in the chart group properties.
      for (int i = 0; i < items.size(); i++) {
        dataBoxMenu.add(items.get(i));
        if (DataBoxMode.values()[i] == context.getChartGroupProperties().getDataBoxMode()) {
          dataBoxMenu.setText(dataBoxMenu.getText() + " (" + items.get(i).getText() + ")");
        }
      }
    } else {
      dataBoxMenu.setVisible(false);
    }

    if (StyleSettingsHelper.useSettingShortcut(context, SettingInfo.MY_TOOLS_MODE)) {
      useShortCut = true;
      final List<JMenuItem> items = getMyToolsMenu();
      // Same index mapping against MyToolsViewMode.values(). The current view mode comes from the
      // shared ChartGroupManager instance, not from this chart's context.
      for (int i = 0; i < items.size(); i++) {
        myToolsMode.add(items.get(i));
        if (MyToolsViewMode.values()[i] == ChartGroupManager.getInstance().getMyToolsModel().getViewMode()) {
          myToolsMode.setText(myToolsMode.getText() + " (" + items.get(i).getText() + ")");
        }
      }
    } else {
      myToolsMode.setVisible(false);
    }

    if (StyleSettingsHelper.useSettingShortcut(context, SettingInfo.SNAP_MODE)) {
      useShortCut = true;
      // No suffix is added here because the title already carries the current snap mode from when
      // it was created.
      final List<JMenuItem> items = getDrawingsSnapModeMenu(context);
      for (int i = 0; i < items.size(); i++) {
        snapModeMenu.add(items.get(i));
      }
    } else {
      snapModeMenu.setVisible(false);
    }

    if (StyleSettingsHelper.useSettingShortcut(context, SettingInfo.CROSSHAIR_SNAP_MODE)) {
      useShortCut = true;
      final List<JMenuItem> items = getCrosshairSnapModeMenu(context);
      for (int i = 0; i < items.size(); i++) {
        crosshairSnapModeMenu.add(items.get(i));
      }
    } else {
      crosshairSnapModeMenu.setVisible(false);
    }

    // The chart mode menu needs the shortcut to be enabled and also more than one entry; see the
    // count below.
    boolean chartModeVisible = StyleSettingsHelper.useSettingShortcut(context, SettingInfo.CHART_MODE);
    if (chartModeVisible) {
      useShortCut = true;
      for (JMenuItem item : getChartModeMenu(context)) {
        chartMode.add(item);
      }
    }
    // An optional extra item from the configuration provider is added after a separator even when
    // the shortcut is off. It always counts toward the item total.
    Optional<JMenuItem> tvChartMenu = context.getConfigurationProvider().getTvChartMenu();
    if (tvChartMenu.isPresent()) {
      chartMode.addSeparator();
      chartMode.add(tvChartMenu.get());
    }
    // JMenu.getItemCount counts separators too. With two allowed modes the count is 2 and the menu
    // shows. With one mode plus the provider item it is 1 + separator + 1 = 3 and the menu shows.
    // With one mode alone it is 1, so the menu stays hidden even with the shortcut on.
    boolean haveSeveralModes = chartMode.getItemCount() > 1;
    chartModeVisible &= haveSeveralModes;
    chartMode.setVisible(chartModeVisible);

    if (StyleSettingsHelper.useSettingShortcut(context, SettingInfo.CHART_TYPE)) {
      useShortCut = true;
      List<JMenuItem> chartTypeMenu = getChartTypeMenu(context);
      // getChartTypeMenu returns an empty list when fewer than two painting types are allowed, so
      // a chart type menu with only one choice is hidden.
      if (chartTypeMenu.isEmpty()) {
        chartType.setVisible(false);
      } else {
        for (JMenuItem item : chartTypeMenu) {
          chartType.add(item);
        }
      }
    } else {
      chartType.setVisible(false);
    }

    final JMenuItem printChart = new JMenuItem(PRINT_CHART_MENU);
    // Prints the chart with its behaviour. The print job is parented to the window that holds the
    // chart panel at the time of the click.
    printChart.addActionListener(e -> PrintUtilities.PRINTING.print(
        chart, chart.getBehaviour(), chart.getChartPanel().getTopLevelAncestor()));

    // The item takes its text and behavior from ShareChartAction. Its enabled state later decides
    // whether the item is added to the list.
    JMenuItem shareChart = new JMenuItem(
        new ShareChartAction(chart.getContext().getConfigurationProvider().getSharingService()));

    JMenuItem resetChart = new JMenuItem(RESET_TO_CHART_DEFAULT_MENU);
    // The three default items are wired here but added only outside alerts and thinkBack modes.
    resetChart.addActionListener(e -> commands.resetChart());
    JMenuItem setChartDefault = new JMenuItem(SET_CHART_DEFAULT_MENU);
    setChartDefault.addActionListener(e -> commands.setChartDefault());
    JMenuItem resetToFactory = new JMenuItem(StringConstants.RESET_TO_FACTORY_DEFAULT);
    resetToFactory.addActionListener(e -> commands.resetChartFactory());

    // Highlighting phantom range bars needs range aggregation to be enabled as well as the
    // shortcut.
    if (StyleSettingsHelper.useSettingShortcut(context, SettingInfo.HIGHLIGHT_PHANTOM_RANGE_BARS)
        && context.isRangeAggregationEnabled()) {
      useShortCut = true;
      final ChartAggregationSettings aggregationSettings = context.getStyleSettings().getChartAggregationSettings();
      highlightPhantomBars.setSelected(aggregationSettings.isHighlightPhantomRangeBars());
      // Swing toggles a check box before it fires its action event, so isSelected in each listener
      // is the new state the user just chose.
      highlightPhantomBars.addActionListener((ActionEvent e) -> {
        JCheckBoxMenuItem source = (JCheckBoxMenuItem) e.getSource();
        commands.setHighlightPhantomRangeBars(source.isSelected());
      });
    } else {
      highlightPhantomBars.setVisible(false);
    }

    if (StyleSettingsHelper.useSettingShortcut(context, SettingInfo.SHOW_VOLUME)) {
      useShortCut = true;
      showVolume.setSelected(StyleSettingsHelper.isShowVolume(context));
      showVolume.addActionListener(e -> {
        final JCheckBoxMenuItem source = (JCheckBoxMenuItem) e.getSource();
        // The command takes a hide flag, so the checked state is inverted: checking the item sends
        // false and unchecking it sends true.
        commands.setVolumeHide(!source.isSelected());
      });
    } else {
      showVolume.setVisible(false);
    }

    if (StyleSettingsHelper.useSettingShortcut(context, SettingInfo.SHOW_STUDIES)) {
      useShortCut = true;
      showStudies.setSelected(commonStyleSettings.isShowStudies());
      showStudies.addActionListener(e -> {
        final JCheckBoxMenuItem source = (JCheckBoxMenuItem) e.getSource();
        // Inverted the same way as volume: checked means shown, and the command receives the hide
        // flag.
        commands.setStudiesHide(!source.isSelected());
      });
    } else {
      showStudies.setVisible(false);
    }

    if (StyleSettingsHelper.useSettingShortcut(context, SettingInfo.HIGHLIGHT_STUDIES)) {
      useShortCut = true;
      highlightStudies.setSelected(commonStyleSettings.isHighlightStudies());
      highlightStudies.addActionListener(e -> {
        final JCheckBoxMenuItem source = (JCheckBoxMenuItem) e.getSource();
        // Writes to the context's current common style settings directly, looked up on each click,
        // rather than going through Commands.
        context.getCommonStyleSettings().setHighlightStudies(source.isSelected());
      });
    } else {
      highlightStudies.setVisible(false);
    }

    if (StyleSettingsHelper.useSettingShortcut(context, SettingInfo.SHOW_EXPIRATION_FRIDAY)) {
      useShortCut = true;
      showExpFriday.setSelected(commonStyleSettings.isShowExpFriday());
      showExpFriday.addActionListener(e -> {
        final JCheckBoxMenuItem source = (JCheckBoxMenuItem) e.getSource();
        commands.setExpFridayHide(!source.isSelected());
      });
    } else {
      showExpFriday.setVisible(false);
    }
    if (StyleSettingsHelper.useSettingShortcut(context, SettingInfo.SHOW_DAY_ROLLOVER_LINE)) {
      useShortCut = true;
      showRolloverLine.setSelected(commonStyleSettings.isShowDayRollover());
      showRolloverLine.addActionListener(e -> {
        final JCheckBoxMenuItem source = (JCheckBoxMenuItem) e.getSource();
        commands.setShowDayRollover(source.isSelected());
      });
    } else {
      showRolloverLine.setVisible(false);
    }

    if (StyleSettingsHelper.useSettingShortcut(context, SettingInfo.SHOW_YEAR_MARKING_LINE)) {
      useShortCut = true;
      showYearExpiration.setSelected(commonStyleSettings.isShowYearMarkingLine());
      showYearExpiration.addActionListener(e -> {
        final JCheckBoxMenuItem source = (JCheckBoxMenuItem) e.getSource();
        commands.setShowYearExpiration(source.isSelected());
      });
    } else {
      showYearExpiration.setVisible(false);
    }

    if (StyleSettingsHelper.useSettingShortcut(context, SettingInfo.SHOW_CONTRACT_CHANGE_EVENTS)) {
      useShortCut = true;
      // Both contract-change settings are read from the futures style settings rather than the
      // common ones.
      showContractChangeEvents.setSelected(context.getFuturesStyleSettings().isShowContractChangeEvents());
      showContractChangeEvents.addActionListener(e -> {
        final JCheckBoxMenuItem source = (JCheckBoxMenuItem) e.getSource();
        commands.setShowContractChangeEvents(source.isSelected());
      });
    } else {
      showContractChangeEvents.setVisible(false);
    }

    if (StyleSettingsHelper.useSettingShortcut(context, SettingInfo.ADJUST_FOR_CONTRACT_CHANGES)) {
      useShortCut = true;
      adjustForContractChanges.setSelected(context.getFuturesStyleSettings().isAdjustForContractChanges());
      adjustForContractChanges.addActionListener(e -> {
        final JCheckBoxMenuItem source = (JCheckBoxMenuItem) e.getSource();
        commands.setAdjustForContractChanges(source.isSelected());
      });
    } else {
      adjustForContractChanges.setVisible(false);
    }

    if (StyleSettingsHelper.useSettingShortcut(context, SettingInfo.SHOW_BUBBLES)) {
      useShortCut = true;
      showBubbles.setSelected(commonStyleSettings.isShowBubbles());
      showBubbles.addActionListener(e -> {
        final JCheckBoxMenuItem source = (JCheckBoxMenuItem) e.getSource();
        // Inverted: the command takes a hide flag.
        commands.setBubblesHide(!source.isSelected());
      });
    } else {
      showBubbles.setVisible(false);
    }
    if (StyleSettingsHelper.useSettingShortcut(context, SettingInfo.SHOW_LAST_PRICE_BUBBLE)) {
      useShortCut = true;
      showLastPriceBubble.setSelected(commonStyleSettings.isShowLastPriceBubble());
      showLastPriceBubble.addActionListener(e -> {
        final JCheckBoxMenuItem source = (JCheckBoxMenuItem) e.getSource();
        // Inverted: the command takes a hide flag for the last price bubble.
        commands.setPriceBubbleHide(!source.isSelected());
      });
    } else {
      showLastPriceBubble.setVisible(false);
    }
    if (StyleSettingsHelper.useSettingShortcut(context, SettingInfo.EXTEND_ORDER_PRICE_LEVEL)) {
      useShortCut = true;
      extendOrderPriceLevel.setSelected(commonStyleSettings.isExtendOrderPriceLevel());
      extendOrderPriceLevel.addActionListener(e -> {
        final JCheckBoxMenuItem source = (JCheckBoxMenuItem) e.getSource();
        commands.setExtendOrderPriceLevel(source.isSelected());
      });
    } else {
      extendOrderPriceLevel.setVisible(false);
    }
    if (StyleSettingsHelper.useSettingShortcut(context, SettingInfo.SHOW_SYMBOL_LOGO)) {
      useShortCut = true;
      // The first state comes from the context itself, not from a style settings object.
      showSymbolLogo.setSelected(context.showSymbolLogo());
      showSymbolLogo.addActionListener(e -> {
        final JCheckBoxMenuItem source = (JCheckBoxMenuItem) e.getSource();
        commands.setShowSymbolLogo(source.isSelected());
      });
    } else {
      showSymbolLogo.setVisible(false);
    }
    if (StyleSettingsHelper.useSettingShortcut(context, SettingInfo.SHOW_TRADE_EXECUTION)) {
      useShortCut = true;
      showTradeExecution.setSelected(commonStyleSettings.isShowTradeExecution());
      showTradeExecution.addActionListener(e -> {
        final JCheckBoxMenuItem source = (JCheckBoxMenuItem) e.getSource();
        commands.setShowTradeExecution(source.isSelected());
      });
    } else {
      showTradeExecution.setVisible(false);
    }

    if (StyleSettingsHelper.useSettingShortcut(context, SettingInfo.SHOW_CORPORATE_ACTIONS)) {
      useShortCut = true;
      showCorpActions.setSelected(equitiesStyleSettings.isShowCorpActions());
      showCorpActions.addActionListener(e -> {
        final JCheckBoxMenuItem source = (JCheckBoxMenuItem) e.getSource();
        // Corporate actions and video read from the other-style settings and send hide flags, so
        // both are inverted.
        commands.setCorpActionsHide(!source.isSelected());
      });
    } else {
      showCorpActions.setVisible(false);
    }

    if (StyleSettingsHelper.useSettingShortcut(context, SettingInfo.SHOW_CNBC_VIDEO)) {
      useShortCut = true;
      showVideo.setSelected(equitiesStyleSettings.isShowVideo());
      showVideo.addActionListener(e -> {
        final JCheckBoxMenuItem source = (JCheckBoxMenuItem) e.getSource();
        commands.setVideoHide(!source.isSelected());
      });
    } else {
      showVideo.setVisible(false);
    }

    if (StyleSettingsHelper.useSettingShortcut(context, SettingInfo.SHOW_OPTIONS)) {
      useShortCut = true;
      // Options, open interest and volume get their first state through StyleSettingsHelper
      // instead of a settings getter.
      showOption.setSelected(StyleSettingsHelper.isShowOptions(context));
      showOption.addActionListener(e -> {
        final JCheckBoxMenuItem source = (JCheckBoxMenuItem) e.getSource();
        commands.setOptionHide(!source.isSelected());
      });
    } else {
      showOption.setVisible(false);
    }
    if (StyleSettingsHelper.useSettingShortcut(context, SettingInfo.SHOW_LIKEFOLIO)) {
      useShortCut = true;
      showLikefolio.setSelected(equitiesStyleSettings.isShowLikefolio());
      showLikefolio.addActionListener(e -> {
        final JCheckBoxMenuItem source = (JCheckBoxMenuItem) e.getSource();
        commands.setShowLikefolio(source.isSelected());
      });
    } else {
      showLikefolio.setVisible(false);
    }
    if (StyleSettingsHelper.useSettingShortcut(context, SettingInfo.SHOW_OPEN_INTEREST)) {
      useShortCut = true;
      showOpenInterest.setSelected(StyleSettingsHelper.isShowOpenInterest(context));
      showOpenInterest.addActionListener(e -> {
        final JCheckBoxMenuItem source = (JCheckBoxMenuItem) e.getSource();
        commands.setShowOpenInterest(source.isSelected());
      });
    } else {
      showOpenInterest.setVisible(false);
    }

    if (StyleSettingsHelper.useSettingShortcut(context, SettingInfo.SHOW_THEO_PRICE)) {
      useShortCut = true;
      showTheoPrice.setSelected(optionsStyleSettings.isShowTheoPrice());
      showTheoPrice.addActionListener(e -> {
        final JCheckBoxMenuItem source = (JCheckBoxMenuItem) e.getSource();
        commands.setShowTheoPrice(source.isSelected());
      });
    } else {
      showTheoPrice.setVisible(false);
    }

    if (StyleSettingsHelper.useSettingShortcut(context, SettingInfo.FIT_STUDIES_TO_SCREEN)) {
      useShortCut = true;
      fitStudyToScreen.setSelected(commonStyleSettings.isFitStudiesToScreen());
      fitStudyToScreen.addActionListener(e -> {
        JCheckBoxMenuItem source = (JCheckBoxMenuItem) e.getSource();
        commands.setFitStudyToScreen(source.isSelected());
      });
    } else {
      fitStudyToScreen.setVisible(false);
    }

    if (StyleSettingsHelper.useSettingShortcut(context, SettingInfo.FIT_ARROWS_TO_SCREEN)) {
      useShortCut = true;
      fitArrowsToScreen.setSelected(commonStyleSettings.isFitArrowsToScreen());
      fitArrowsToScreen.addActionListener(e -> {
        JCheckBoxMenuItem source = (JCheckBoxMenuItem) e.getSource();
        commands.setFitArrowsToScreen(source.isSelected());
      });
    } else {
      fitArrowsToScreen.setVisible(false);
    }
    if (StyleSettingsHelper.useSettingShortcut(context, SettingInfo.FIT_ORDERS_TO_SCREEN)) {
      useShortCut = true;
      fitOrderToScreen.setSelected(commonStyleSettings.isFitOrdersToScreen());
      fitOrderToScreen.addActionListener(e -> {
        JCheckBoxMenuItem source = (JCheckBoxMenuItem) e.getSource();
        commands.setFitOrdersToScreen(source.isSelected());
      });
    } else {
      fitOrderToScreen.setVisible(false);
    }
    if (StyleSettingsHelper.useSettingShortcut(context, SettingInfo.FIT_ALERTS_TO_SCREEN)) {
      useShortCut = true;
      fitAlertToScreen.setSelected(commonStyleSettings.isFitAlertsToScreen());
      fitAlertToScreen.addActionListener(e -> {
        JCheckBoxMenuItem source = (JCheckBoxMenuItem) e.getSource();
        commands.setFitAlertsToScreen(source.isSelected());
      });
    } else {
      fitAlertToScreen.setVisible(false);
    }
    if (StyleSettingsHelper.useSettingShortcut(context, SettingInfo.FIT_PATTERNS_TO_SCREEN)) {
      useShortCut = true;
      fitPatterns.setSelected(commonStyleSettings.isFitPatterns());
      fitPatterns.addActionListener(e -> {
        JCheckBoxMenuItem source = (JCheckBoxMenuItem) e.getSource();
        commands.setFitPatternsToScreen(source.isSelected());
      });
    } else {
      fitPatterns.setVisible(false);
    }
    if (StyleSettingsHelper.useSettingShortcut(context, SettingInfo.FIT_PREDICTED_RANGE_TO_SCREEN)) {
      useShortCut = true;
      fitPredictedRange.setSelected(commonStyleSettings.isFitPredictedRange());
      fitPredictedRange.addActionListener(e -> {
        JCheckBoxMenuItem source = (JCheckBoxMenuItem) e.getSource();
        commands.setFitPredictedRangeToScreen(source.isSelected());
      });
    } else {
      fitPredictedRange.setVisible(false);
    }
    if (StyleSettingsHelper.useSettingShortcut(context, SettingInfo.FIT_HIGH_LOW_TO_SCREEN)) {
      useShortCut = true;
      fitHighLowToScreen.setSelected(commonStyleSettings.isFitHighLowToScreen());
      fitHighLowToScreen.addActionListener(e -> {
        JCheckBoxMenuItem source = (JCheckBoxMenuItem) e.getSource();
        commands.setFitHighLowToScreen(source.isSelected());
      });
    } else {
      fitHighLowToScreen.setVisible(false);
    }
    if (StyleSettingsHelper.useSettingShortcut(context, SettingInfo.KEEP_TIME_ZOOM)) {
      useShortCut = true;
      // Keep time zoom starts checked when auto zoom is suppressed in the settings; a click goes
      // through Commands.
      keepTimeZoom.setSelected(commonStyleSettings.isSuppressAutoZoom());
      keepTimeZoom.addActionListener(e -> {
        JCheckBoxMenuItem source = (JCheckBoxMenuItem) e.getSource();
        commands.setKeepTimeZoom(source.isSelected());
      });
    } else {
      keepTimeZoom.setVisible(false);
    }
    if (StyleSettingsHelper.useSettingShortcut(context, SettingInfo.KEEP_PRICE_ZOOM)) {
      useShortCut = true;
      keepPriceZoom.setSelected(commonStyleSettings.isKeepPriceZoom());
      keepPriceZoom.addActionListener(e -> {
        JCheckBoxMenuItem source = (JCheckBoxMenuItem) e.getSource();
        // Writes into the settings object captured when the menu was built, not through Commands.
        commonStyleSettings.setKeepPriceZoom(source.isSelected());
      });
    } else {
      keepPriceZoom.setVisible(false);
    }

    if (StyleSettingsHelper.useSettingShortcut(context, SettingInfo.SHOW_GRID)) {
      useShortCut = true;
      showGrid.setSelected(commonStyleSettings.isShowGrid());
      showGrid.addActionListener(e -> {
        final JCheckBoxMenuItem source = (JCheckBoxMenuItem) e.getSource();
        commands.setShowGrid(source.isSelected());
      });
    } else {
      showGrid.setVisible(false);
    }

    if (StyleSettingsHelper.useSettingShortcut(context, SettingInfo.COLOR_VOLUME_AS_SYMBOL_TICKS)) {
      useShortCut = true;
      colorVolumeAsSymbolTick.setSelected(commonStyleSettings.isVolumeColorByTicks());
      colorVolumeAsSymbolTick.addActionListener(e -> {
        final JCheckBoxMenuItem source = (JCheckBoxMenuItem) e.getSource();
        commands.colorVolimeAsSymbolTicks(source.isSelected());
      });
    } else {
      colorVolumeAsSymbolTick.setVisible(false);
    }

    if (StyleSettingsHelper.useSettingShortcut(context, SettingInfo.OVERLAPPED_VOLUME)) {
      useShortCut = true;
      overlapedVolume.setSelected(commonStyleSettings.isOverlappedVolume());
      overlapedVolume.addActionListener(e -> {
        final JCheckBoxMenuItem source = (JCheckBoxMenuItem) e.getSource();
        // After the command runs, a LAYOUT_CHANGED event is posted to the context's event manager,
        // so listeners learn that the layout is affected as well as the setting.
        context.getCommands().setOverlappedVolume(source.isSelected());
        context.getEventManager().stateChanged(new ChartChangeEvent(ChartChangeEvent.ChartChangeEventType.LAYOUT_CHANGED));
      });
    } else {
      overlapedVolume.setVisible(false);
    }

    if (StyleSettingsHelper.useSettingShortcut(context, SettingInfo.SHOW_UPPER_SUBGRAPH)) {
      useShortCut = true;
      showUpperSubgraph.setSelected(commonStyleSettings.isShowUpperSubgraph());
      showUpperSubgraph.addActionListener(e -> {
        final JCheckBoxMenuItem source = (JCheckBoxMenuItem) e.getSource();
        context.getCommands().setShowUpperSubgraph(source.isSelected());
      });
    } else {
      showUpperSubgraph.setVisible(false);
    }

    // Hidden in alert wizard mode whatever the shortcut says.
    if (StyleSettingsHelper.useSettingShortcut(context, SettingInfo.TRADING_HOURS_ONLY) && !context.isAlertWizardMode()) {
      useShortCut = true;
      // The check state is the inverse of the trading-hours-only flag. With the flag true the box
      // starts unchecked, and checking it sends setTradingHoursOnly(false).
      showExtendedSession.setSelected(!context.isTradingHoursOnly());
      showExtendedSession.addActionListener(e -> {
        final JCheckBoxMenuItem source = (JCheckBoxMenuItem) e.getSource();
        commands.setTradingHoursOnly(!source.isSelected());
      });
    } else {
      showExtendedSession.setVisible(false);
    }

    if (StyleSettingsHelper.useSettingShortcut(context, SettingInfo.HIGHLIGHT_EXTENDED_HOURS)) {
      useShortCut = true;
      highlightExtendedHours.setSelected(StyleSettingsHelper.isHighlightExtendedHours(context));
      highlightExtendedHours.addActionListener(e -> {
        final JCheckBoxMenuItem source = (JCheckBoxMenuItem) e.getSource();
        // Inverted as well: the command takes a do-not-highlight flag, so checking the item sends
        // false.
        commands.setDontHighlightExtendedHours(!source.isSelected());
      });
    } else {
      highlightExtendedHours.setVisible(false);
    }

    if (StyleSettingsHelper.useSettingShortcut(context, SettingInfo.START_AGGREGATION_AT_MARKET_OPEN)) {
      useShortCut = true;
      startAtMarketOpening.setSelected(StyleSettingsHelper.isStartAtMarketOpen(context));
      startAtMarketOpening.addActionListener(e -> {
        final JCheckBoxMenuItem source = (JCheckBoxMenuItem) e.getSource();
        commands.setStartAggregationAtMarketOpen(source.isSelected());
      });
    } else {
      startAtMarketOpening.setVisible(false);
    }

    if (StyleSettingsHelper.useSettingShortcut(context, SettingInfo.PERCENTAGE_VIEW)) {
      useShortCut = true;
      percentageView.setSelected(commonStyleSettings.isPercentageView());
      percentageView.addActionListener(e -> {
        final JCheckBoxMenuItem source = (JCheckBoxMenuItem) e.getSource();
        commands.setPercentageView(source.isSelected());
      });
    } else {
      percentageView.setVisible(false);
    }

    if (StyleSettingsHelper.useSettingShortcut(context, SettingInfo.ENABLE_LEFT_AXIS)) {
      useShortCut = true;
      enableLeftAxis.setSelected(commonStyleSettings.isLeftAxisEnabled());
      enableLeftAxis.addActionListener(e -> {
        final JCheckBoxMenuItem source = (JCheckBoxMenuItem) e.getSource();
        commands.enableLeftAxis(source.isSelected());
      });
    } else {
      enableLeftAxis.setVisible(false);
    }

    if (StyleSettingsHelper.useSettingShortcut(context, SettingInfo.EQUIVOLUME_CLOSE_PRICE_LEVEL)) {
      useShortCut = true;
      // The state lives in the equivolume palette of the color settings. The listener changes the
      // palette in place and then posts a full repaint event itself, because no command is
      // involved.
      indicateClosePriceLevel.setSelected(commonStyleSettings.getColorSettings().getEquiVolumePalette().isIndicateClosePriceLevel());
      indicateClosePriceLevel.addActionListener(e -> {
        final JCheckBoxMenuItem source = (JCheckBoxMenuItem) e.getSource();
        commonStyleSettings.getColorSettings().getEquiVolumePalette().setIndicateClosePriceLevel(source.isSelected());
        context.getEventManager().stateChanged(ChartChangeEvent.createFullRepaintEvent());
      });
    } else {
      indicateClosePriceLevel.setVisible(false);
    }

    if (StyleSettingsHelper.useSettingShortcut(context, SettingInfo.PERCENTAGE_BUBBLES)) {
      useShortCut = true;
      percentageBubbles.setSelected(commonStyleSettings.isPercentageBubbles());
      percentageBubbles.addActionListener(e -> {
        final JCheckBoxMenuItem source = (JCheckBoxMenuItem) e.getSource();
        commands.setPercentageBubbles(source.isSelected());
      });
    } else {
      percentageBubbles.setVisible(false);
    }

    if (StyleSettingsHelper.useSettingShortcut(context, SettingInfo.SYNCHRONIZE_CROSSHAIR)) {
      useShortCut = true;
      // Read from the chart group properties; the listener hands the change to Commands.
      boolean selected = context.getChartGroupProperties().isSynchronizeCrosshair();
      synchronizeCrosshair.setSelected(selected);
      synchronizeCrosshair.addActionListener(e -> {
        // A cast to AbstractButton is enough to read isSelected from any toggle item.
        boolean selected1 = ((AbstractButton) e.getSource()).isSelected();
        commands.setSynchronizeCrosshair(selected1);
      });
    } else {
      synchronizeCrosshair.setVisible(false);
    }


    if (StyleSettingsHelper.useSettingShortcut(context, SettingInfo.HIDE_STATUS_STRING)) {
      useShortCut = true;
      // Checked means the status string is hidden, so the state is passed through without
      // inversion.
      showStatusString.setSelected(context.getChartGroupProperties().hideStatusString());
      showStatusString.addActionListener(e -> {
        boolean selected = ((AbstractButton) e.getSource()).isSelected();
        commands.setHideStatusString(selected);
      });
    } else {
      showStatusString.setVisible(false);
    }

    if (StyleSettingsHelper.useSettingShortcut(context, SettingInfo.USE_LOG_SCALE)) {
      useShortCut = true;
      logScale.setSelected(commonStyleSettings.isLogScale());
      logScale.addActionListener(e -> {
        final JCheckBoxMenuItem source = (JCheckBoxMenuItem) e.getSource();
        commands.setLogScale(source.isSelected());
      });
    } else {
      logScale.setVisible(false);
    }

    if (StyleSettingsHelper.useSettingShortcut(context, SettingInfo.ORDERS)) {
      useShortCut = true;
      // Two-state mapping: the box is checked only when the order mode is SHOW, and any other
      // stored mode starts unchecked. A click only ever sends SHOW or DO_NOT_SHOW.
      showOrder.setSelected(commonStyleSettings.getOrderShowMode() == OrderShowType.SHOW);
      ActionListener result = e -> {
        boolean selected = ((AbstractButton) e.getSource()).isSelected();
        commands.setOrderShowMode(selected ?
                OrderShowType.SHOW :
                OrderShowType.DO_NOT_SHOW);
      };
      showOrder.addActionListener(result);
    } else {
      showOrder.setVisible(false);
    }

    if (StyleSettingsHelper.useSettingShortcut(context, SettingInfo.ALERTS)) {
      useShortCut = true;
      ButtonGroup group = new ButtonGroup();
      // One radio item per AlertShowType, in declaration order. The current mode is selected, made
      // bold and added to the submenu title.
      for (AlertShowType alertShowMode : AlertShowType.values()) {
        JRadioButtonMenuItem item = new JRadioButtonMenuItem(alertShowMode.getTitle());
        group.add(item);
        item.addActionListener(createAlertListener(commands, alertShowMode));
        if (commonStyleSettings.getAlertShowMode() == alertShowMode) {
          item.setSelected(true);
          item.setFont(ContextMenuUtils.createBoldFont(item.getFont()));
          showAlert.setText(showAlert.getText() + " (" + item.getText() + ")");
        }
        showAlert.add(item);
      }
    } else {
      showAlert.setVisible(false);
    }

    // The seasonality submenu was filled by createSeasonalityMenu; only its visibility depends on
    // this check.
    if (StyleSettingsHelper.useSettingShortcut(context, SettingInfo.SEASONALITY_STYLE)) {
      useShortCut = true;
    } else {
      seasonalityStyle.setVisible(false);
    }

    if (StyleSettingsHelper.useSettingShortcut(context, SettingInfo.HIGHLIGHT_SEASONS)) {
      useShortCut = true;
      // Both highlight flags are read from the seasonality palette of the color settings, and
      // changes are sent through Commands.
      final boolean highlightSeasonsSelected = context.getCommonStyleSettings().getColorSettings().getSeasonalityPallete().isHighlightSeasons();
      highlightSeasons.setSelected(highlightSeasonsSelected);
      highlightSeasons.addActionListener(e -> {
        final boolean selected = ((AbstractButton) e.getSource()).isSelected();
        commands.setSeasonalityBackground(selected);
      });
    } else {
      highlightSeasons.setVisible(false);
    }

    if (StyleSettingsHelper.useSettingShortcut(context, SettingInfo.HIGHLIGHT_EARNINGS)) {
      useShortCut = true;
      final boolean highlightEarningsSelected = context.getCommonStyleSettings().getColorSettings().getSeasonalityPallete().isHighlightEarnings();
      highlightEarnings.setSelected(highlightEarningsSelected);
      highlightEarnings.addActionListener(e -> {
        final boolean selected = ((AbstractButton) e.getSource()).isSelected();
        commands.setSeasonalityHighlightEarnings(selected);
      });
    } else {
      highlightEarnings.setVisible(false);
    }

    // Assembly starts here. The order of these adds is the order shown in the menu, and null
    // entries stand for separators.
    list.add(createStyleSetItem(context));
    // The time frame item, and the separator after it, are left out in alerts and thinkBack modes.
    if (!context.isAlertsOrThinkBackMode()) {
      list.add(createTimeFrameSettingsItem(context));
      list.add(null);
    }
    list.add(settings);

    // The data box submenu brings its own leading separator and is skipped entirely when hidden,
    // unlike most items, which are added even when invisible.
    if (dataBoxMenu.isVisible()) {
      list.add(null);
      list.add(dataBoxMenu);
    }
    list.add(myToolsMode);

    // A separator between the top block and the shortcut items, added only if at least one
    // shortcut was enabled.
    if (useShortCut) {
      list.add(null);
    }

    // Added only when visible, that is, when the shortcut is on and the menu has more than one
    // entry.
    if (chartMode.isVisible()) {
      list.add(chartMode);
    }
    list.add(chartType);
    list.add(seasonalityStyle);
    list.add(highlightSeasons);
    list.add(highlightEarnings);
    list.add(showOrder);
    list.add(showAlert);
    list.add(crossMenu);
    list.add(snapModeMenu);
    list.add(crosshairSnapModeMenu);
    list.add(timeZoneMenu);
    list.add(scaleStatus);

    // In thinkBack mode the price type menu is not added at all. In alerts mode it is added, but
    // it was hidden above.
    if (!context.isThinkBackMode()) {
      list.add(priceType);
    }

    list.add(dividendAdjustment);

    // Added only when the aggregation period is daily.
    if (context.takeAggregationPeriod().isDaily()) {
      list.add(futuresDailyClosePrice);
    }

    list.add(colorVolumeAsSymbolTick);

    list.add(showGrid);

    // Adds the check box that depends on the chart type, if there is one, right after the grid
    // item.
    addTypeDependentItems(list, context, useShortCut);

    list.add(indicateClosePriceLevel);
    list.add(showStudies);
    list.add(highlightStudies);
    list.add(showBubbles);
    list.add(showLastPriceBubble);
    list.add(extendOrderPriceLevel);
    list.add(showSymbolLogo);
    list.add(showTradeExecution);
    // Crosshair synchronization is left out in alerts and thinkBack modes and when the chart group
    // id is "isolated".
    if (!context.isAlertsOrThinkBackMode() && !"isolated".equals(context.getChartGroupId())) {
      list.add(synchronizeCrosshair);
    }
    list.add(showStatusString);
    list.add(overlapedVolume);
    list.add(showUpperSubgraph);

    // In AUTO scale mode the fit-to-screen items are offered; in any other scale mode only keep
    // price zoom is offered.
    if (commonStyleSettings.getAxisScaleMode() == AxisScaleMode.AUTO) {
      list.add(fitHighLowToScreen);
      list.add(fitOrderToScreen);
      list.add(fitAlertToScreen);
      list.add(fitStudyToScreen);
      list.add(fitArrowsToScreen);
      list.add(fitPatterns);
      list.add(fitPredictedRange);
    } else {
      list.add(keepPriceZoom);
    }
    list.add(percentageView);
    list.add(percentageBubbles);
    list.add(logScale);
    list.add(enableLeftAxis);
    list.add(keepTimeZoom);
    list.add(showRolloverLine);
    list.add(showExpFriday);
    list.add(showYearExpiration);
    list.add(showContractChangeEvents);
    // The range type menu is created fresh on each build, and only when range aggregation is
    // enabled.
    if (context.isRangeAggregationEnabled()) {
      list.add(new RangeTypeMenu(context).getItem());
    }
    if (!context.isAlertsOrThinkBackMode()) {
      list.add(highlightPhantomBars);
    }
    list.add(showCorpActions);
    list.add(showOpenInterest);
    list.add(showVideo);
    list.add(showOption);
    list.add(showTheoPrice);
    if (!context.isAlertWizardMode()) {
      list.add(adjustForContractChanges);
    }
    list.add(showLikefolio);
    list.add(showVolume);
    list.add(showExtendedSession);
    list.add(highlightExtendedHours);
    list.add(startAtMarketOpening);
    list.add(null);
    list.add(printChart);

    // Added only if the share action reports itself enabled.
    if (shareChart.isEnabled()) {
      list.add(shareChart);
    }

    // Default management and saved style sets are left out in alerts and thinkBack modes.
    if (!context.isAlertsOrThinkBackMode()) {
      list.add(null);
      list.add(setChartDefault);
      list.add(resetChart);
      list.add(resetToFactory);
      list.add(null);
      // Adds load, save and delete in that order, after the separator that ends the defaults
      // block.
      list.addAll(createStyleMenuItems(chart, commands));

    }

    // The extra test entries appear, after their own separator, only when UnitTestState.testMode
    // is set.
    if (UnitTestState.testMode) {
      JMenuItem testSets = new JMenuItem(TEST_PRESAVED_SETS_MENU);
      testSets.addActionListener(e -> commands.testSets());
      JMenuItem createTestCases = new JMenuItem(CREATE_TEST_CASES_MENU);
      createTestCases.addActionListener(e -> commands.createTestCases());
      list.add(null);
      list.add(testSets);
      list.add(createTestCases);
    }

    return list;
  }

  /**
   * Builds the seasonality style radio group. A click writes the chosen style straight into the
   * seasonality palette and then posts a subgraph-settings-changed event, because no command is
   * used.
   */
  private static JMenu createSeasonalityMenu(ChartContext context) {
    JMenu seasonalityMenu = new JMenu(SettingInfo.SEASONALITY_STYLE.getShortcutTitle());
    ButtonGroup group = new ButtonGroup();
    for (final SeasonalityStyle seasonalityStyle : SeasonalityStyle.values()) {
      final JRadioButtonMenuItem item = new JRadioButtonMenuItem();
      group.add(item);
      item.setText(seasonalityStyle.getText());
      item.addActionListener((ActionEvent actionEvent) -> {
        context.getCommonStyleSettings().getColorSettings().getSeasonalityPallete().setStyle(seasonalityStyle);
        context.getEventManager().stateChanged(ChartChangeEvent.createSubgraphSettingsChangedEvent());
      });
      // The style currently stored in the palette starts selected and is shown in bold.
      if (context.getCommonStyleSettings().getColorSettings().getSeasonalityPallete().getStyle() == seasonalityStyle) {
        item.setSelected(true);
        item.setFont(ContextMenuUtils.createBoldFont(item.getFont()));
      }
      seasonalityMenu.add(item);
    }
    return seasonalityMenu;
  }

  private static List<JMenuItem> createStyleMenuItems(final Chart chart, final Commands commands) {
    final JMenuItem styleSave = new JMenuItem(SAVE_STYLE_MENU);
    // Saving is started through Commands; the menu item itself asks for no name.
    styleSave.addActionListener(e -> commands.saveStyleSet());

    // TreeSet sorts the saved style names in natural string order and drops duplicates before they
    // are split into submenus.
    Set<String> sorted = new TreeSet<>(chart.getSetsManager().getStylesList());
    Map<String, List<String>> nameMap = GuiUtils.splitList(sorted);
    // The listeners take the set name from the event's action command, so the items built by
    // createSetsSubmenu must carry the name there.
    ActionListener loadListener = e -> commands.loadStyleSet(e.getActionCommand());
    ActionListener deleteListener = e -> {
      String setName = e.getActionCommand();
      // The style set is deleted only after the user confirms in a dialog shown over the chart
      // panel.
      if (DialogUtils.showConfirmDialogForDeleteStyleSet(chart.getChartPanel(), setName)) {
        commands.deleteStyleSet(setName);
      }
    };
    // Load and delete use the same name map, so both submenus list the same sets.
    JMenu styleLoad = MenuUtils.createSetsSubmenu(LOAD_STYLE_MENU, nameMap, () -> loadListener);
    JMenu styleDelete = MenuUtils.createSetsSubmenu(DELETE_STYLE_MENU, nameMap, () -> deleteListener);
    List<String> publicStyles = chart.getSetsManager().getPublicStylesList();
    // Public styles, when there are any, go into their own submenu at the end of the load menu and
    // are loaded through a separate command.
    if (!publicStyles.isEmpty()) {
      ActionListener publicLoadListener = e -> commands.loadPublicStyleSet(e.getActionCommand());
      JMenu publicStyleLoad = MenuUtils.createSetsSubmenu(
          StringConstants.PUBLIC_STYLES, GuiUtils.splitList(publicStyles), () -> publicLoadListener);
      // A separator is added only when private sets already fill the load menu, so the menu never
      // starts with a separator.
      if (styleLoad.getItemCount() > 0) {
        styleLoad.addSeparator();
      }
      styleLoad.add(publicStyleLoad);
      // Enabled explicitly, whatever state createSetsSubmenu left it in, so the public submenu can
      // be reached.
      styleLoad.setEnabled(true);
    }

    // Fixed-size list from Arrays.asList; the caller only copies it with addAll.
    return Arrays.asList(styleLoad, styleSave, styleDelete);
  }

  /**
   * Get price types menu
   *
   * @param context context
   * @return JMenuItems for price selection
   */
  public static List<JMenuItem> getPriceTypeMenu(final ChartContext context) {
    // Symbols for which isSingularSymbolKind(FOREX) holds get the forex price set; every other
    // symbol gets the ordinal set.
    final boolean isForex = context.getExtendedSymbol().isSingularSymbolKind(SymbolKind.FOREX);
    CandlePrice[] values = isForex ? StyleSettingsHelper.FOREX_PRICE_TYPES : StyleSettingsHelper.ORDINAL_PRICE_TYPES;
    List<JMenuItem> list = new ArrayList<>(values.length);
    ButtonGroup group = new ButtonGroup();
    final Commands commands = context.getCommands();
    // Read once; the item equal to it starts selected. Unlike the other helpers, this one sets no
    // bold font.
    CandlePrice currentPriceType = StyleSettingsHelper.getPriceType(context);
    for (CandlePrice priceType : values) {
      JRadioButtonMenuItem item = new JRadioButtonMenuItem(StringConstants.localize(priceType));
      group.add(item);
      // Each listener captures its own price type and sends it through Commands.
      item.addActionListener(e -> commands.setPriceType(priceType));
      item.setSelected(priceType == currentPriceType);
      list.add(item);
    }
    return list;
  }

  /**
   * Get allowed price types of futures daily chart
   *
   * @param context context
   * @return JMenuItems for price selection
   */
  public static List<JMenuItem> getFuturesDailyPriceMenu(final ChartContext context) {
    // Exactly two choices, LAST and SETTLEMENT, visited in the order EnumSet gives, which is the
    // enum's declaration order.
    EnumSet<CandlePrice> values = EnumSet.of(CandlePrice.LAST, CandlePrice.SETTLEMENT);
    List<JMenuItem> menuItems = new ArrayList<>(values.size());
    ButtonGroup group = new ButtonGroup();
    // Both listeners share this settings object, which is read once when the menu is built.
    FuturesStyleSettings fss = context.getStyleSettings().getFuturesStyleSettings();
    for (CandlePrice price : values) {
      JRadioButtonMenuItem item = new JRadioButtonMenuItem(StringConstants.localize(price));
      group.add(item);
      // Exactly one item is selected. With settlement close true, SETTLEMENT gives true == true
      // and is selected, while LAST gives true == false and is not. With settlement close false
      // the roles swap.
      item.setSelected(fss.isSettlementClose() == (price == CandlePrice.SETTLEMENT));
      item.addActionListener(e -> {
        fss.setSettlementClose(price == CandlePrice.SETTLEMENT);
        // After the flag changes, a SUBSCRIPTION_SHOULD_BE_CHANGED event is posted, so listeners
        // learn that the data subscription has to follow the new close price choice.
        context.getEventManager().stateChanged(
            new ChartChangeEvent(ChartChangeEvent.ChartChangeEventType.SUBSCRIPTION_SHOULD_BE_CHANGED));
      });
      menuItems.add(item);
    }
    return menuItems;
  }

  /**
   * @param context context
   * @return menu items for cross style selection
   */
  public static List<JMenuItem> getCrossMenu(final ChartContext context) {
    // Items are added in CrossType.values() order, and createStyleMenu relies on this to map list
    // indexes back to cross types.
    List<JMenuItem> list = new ArrayList<>();
    ButtonGroup group = new ButtonGroup();
    final CrosshairLookAndFeel crossLaf = context.getLookAndFeel().getCrosshairLookAndFeel();
    for (final CrossType crossType : CrossType.values()) {
      final JRadioButtonMenuItem item = new JRadioButtonMenuItem();
      group.add(item);
      item.setText(crossType.getTitle());
      // Each item shows the icon of its cross type, drawn with the crosshair look and feel.
      item.setIcon(crossType.getIcon(crossLaf));
      // Commands is looked up from the context on each click, not captured when the menu is built.
      item.addActionListener(e -> context.getCommands().setCrossType(crossType));
      if (context.getCommonStyleSettings().getCrossState() == crossType) {
        item.setSelected(true);
        item.setFont(ContextMenuUtils.createBoldFont(item.getFont()));
      }
      list.add(item);
    }
    return list;
  }

  /**
   * @param context context
   * @return menu items for dataBox style selection
   */
  public static List<JMenuItem> getDataBoxMenu(final ChartContext context) {
    // Built in DataBoxMode.values() order, which createStyleMenu uses for its index lookup.
    List<JMenuItem> list = new ArrayList<>();
    ButtonGroup group = new ButtonGroup();
    for (final DataBoxMode dataBoxMode : DataBoxMode.values()) {
      final JRadioButtonMenuItem item = new JRadioButtonMenuItem();
      group.add(item);
      item.setText(dataBoxMode.getTitle());
      // Writes to the chart group properties directly rather than through Commands.
      item.addActionListener(e -> context.getChartGroupProperties().setDataBoxMode(dataBoxMode));
      if (context.getChartGroupProperties().getDataBoxMode() == dataBoxMode) {
        item.setSelected(true);
        item.setFont(ContextMenuUtils.createBoldFont(item.getFont()));
      }
      list.add(item);
    }
    return list;
  }


  /**
   * @return menu items for MyTools
   */
  private static List<JMenuItem> getMyToolsMenu() {
    // Works on the MyTools model of the ChartGroupManager singleton, so the mode is not tied to a
    // single chart. Items follow MyToolsViewMode.values() order, which createStyleMenu relies on.
    List<JMenuItem> list = new ArrayList<>();
    ButtonGroup group = new ButtonGroup();
    for (final MyToolsViewMode toolsViewMode : MyToolsViewMode.values()) {
      final JRadioButtonMenuItem item = new JRadioButtonMenuItem();
      group.add(item);
      item.setText(toolsViewMode.getName());
      item.addActionListener(
          e -> ChartGroupManager.getInstance().getMyToolsModel().setViewMode(toolsViewMode)
      );
      if (ChartGroupManager.getInstance().getMyToolsModel().getViewMode() == toolsViewMode) {
        item.setSelected(true);
        item.setFont(ContextMenuUtils.createBoldFont(item.getFont()));
      }
      list.add(item);
    }
    return list;
  }

  /**
   * @param context context
   * @return menu items for snap mode selection
   */
  public static List<JMenuItem> getDrawingsSnapModeMenu(final ChartContext context) {
    List<JMenuItem> list = new ArrayList<>();
    ButtonGroup group = new ButtonGroup();
    // Only the modes in DRAWING_SNAP_MODES are offered. A click stores the mode straight into the
    // common style settings.
    for (SnapUtils.SnapMode snapMode : SnapUtils.SnapMode.DRAWING_SNAP_MODES) {
      final JRadioButtonMenuItem item = new JRadioButtonMenuItem(snapMode.getTitle());
      group.add(item);
      if (context.getCommonStyleSettings().getSnapMode() == snapMode) {
        item.setSelected(true);
        item.setFont(ContextMenuUtils.createBoldFont(item.getFont()));
      }
      item.addActionListener(e -> context.getCommonStyleSettings().setSnapMode(snapMode));
      list.add(item);
    }
    return list;
  }

  /**
   * @param context context
   * @return menu items for crosshair snap mode selection
   */
  public static List<JMenuItem> getCrosshairSnapModeMenu(final ChartContext context) {
    List<JMenuItem> list = new ArrayList<>();
    ButtonGroup group = new ButtonGroup();
    // Same as the drawing snap menu, but over CROSSHAIR_SNAP_MODES and the crosshair snap setting.
    for (SnapUtils.SnapMode snapMode : SnapUtils.SnapMode.CROSSHAIR_SNAP_MODES) {
      final JRadioButtonMenuItem item = new JRadioButtonMenuItem(snapMode.getTitle());
      group.add(item);
      if (context.getCommonStyleSettings().getCrosshairSnapMode() == snapMode) {
        item.setSelected(true);
        item.setFont(ContextMenuUtils.createBoldFont(item.getFont()));
      }
      item.addActionListener(e -> context.getCommonStyleSettings().setCrosshairSnapMode(snapMode));
      list.add(item);
    }
    return list;
  }

  /**
   * @return menu items for chart mode selection
   */
  private static List<JMenuItem> getChartModeMenu(final ChartContext context) {
    // Items follow the iteration order of the map returned by getAllowedChartModes.
    Map<ChartModeName, ChartMode> chartModes = context.getAllowedChartModes();
    List<JMenuItem> list = new ArrayList<>(chartModes.size());
    ButtonGroup group = new ButtonGroup();
    for (ChartModeName chartModeName : chartModes.keySet()) {
      final ChartMode mode = chartModes.get(chartModeName);
      // Mode names are shown in title capitalization.
      JRadioButtonMenuItem item = new JRadioButtonMenuItem(GuiUtils.makeTitleCapitalization(chartModeName.getText()));
      group.add(item);
      // Switching goes through SymbolHelper rather than Commands.
      item.addActionListener(e -> SymbolHelper.switchChartMode(context, chartModeName));
      // The current mode is found by comparing the context's ChartMode with equals, not by
      // comparing names.
      if (context.getChartMode().equals(mode)) {
        item.setFont(ContextMenuUtils.createBoldFont(item.getFont()));
        item.setSelected(true);
      }
      list.add(item);
    }
    return list;
  }

  /**
   * @return menu items for chart type selection
   */
  private static List<JMenuItem> getChartTypeMenu(final ChartContext context) {
    ChartPaintingType[] typesAllowed = context.getChartMode().getConfiguration().getChartPaintingTypesAllowed();
    List<JMenuItem> list = new ArrayList<>(typesAllowed.length);
    // With zero or one allowed type there is nothing to choose, so an empty list is returned and
    // the caller hides the chart type menu.
    if (typesAllowed.length < 2) {
      return list;
    }
    ButtonGroup group = new ButtonGroup();
    final Commands commands = context.getCommands();
    final StyleSettingsLookAndFeel laf = context.getLookAndFeel().getStyleSettingsLookAndFeel();

    for (final ChartPaintingType type : typesAllowed) {
      JRadioButtonMenuItem item = new JRadioButtonMenuItem(GuiUtils.makeTitleCapitalization(type.getPrettyName()));
      group.add(item);
      // Each type shows its icon from ThinkScriptIconInfo, drawn with the style settings look and
      // feel.
      item.setIcon(ThinkScriptIconInfo.getChartTypeIcon(type, laf));
      item.addActionListener(e -> commands.setChartPaintingType(type));
      // The painting type of the current chart mode starts selected and is shown in bold.
      if (context.getChartMode().getChartPaintingType().equals(type)) {
        item.setFont(ContextMenuUtils.createBoldFont(item.getFont()));
        item.setSelected(true);
      }
      list.add(item);
    }
    return list;
  }

  /**
   * Binds one AlertShowType to its own listener, so each radio item sends its own mode.
   */
  private static ActionListener createAlertListener(final Commands commands, final AlertShowType alertShowMode) {
    return (ActionEvent actionEvent) -> commands.setAlertShowMode(alertShowMode);
  }

  /**
   * The item is labeled with the current style set name, reached through the chart held by the
   * commands.
   */
  private static JMenuItem createStyleSetItem(ChartContext context) {
    String currentStyleSetName = context.getCommands().getChart().getSetsManager().getCurrentStyleSetName();
    return MenuUtils.createConfigurationItem(currentStyleSetName);
  }

  /**
   * Adds one check box for the current painting type when SettingInfo has a type-dependent entry
   * for it and that entry is a shortcut. Candle palettes toggle wicks, and monkey profile palettes
   * toggle first-digit emphasis. Returns whether a shortcut item has now been used; if nothing is
   * added, the flag it was given comes back unchanged.
   */
  private static boolean addTypeDependentItems(List<JMenuItem> list, final ChartContext context, boolean usedShortCut) {
    ChartEventManager eventManager = context.getEventManager();
    ChartPaintingType currentChartType = context.getChartPaintingType();
    SettingInfo typeDependentInfo = SettingInfo.getChartTypeDependentInfo(currentChartType);
    if ((typeDependentInfo != null) && StyleSettingsHelper.useSettingShortcut(context, typeDependentInfo)) {
      JCheckBoxMenuItem typeDependentItem = new JCheckBoxMenuItem(typeDependentInfo.getShortcutTitle());
      ChartTypePalette typePalette = context.getCommonStyleSettings().getColorSettings().getTypePalette(currentChartType);
      if (typePalette instanceof CandleTypePalette) {
        CandleTypePalette candleTypePalette = (CandleTypePalette) typePalette;
        typeDependentItem.setSelected(candleTypePalette.isShowWicks());
        typeDependentItem.addActionListener((ActionEvent e) -> {
          JCheckBoxMenuItem source = (JCheckBoxMenuItem) e.getSource();
          candleTypePalette.setShowWicks(source.isSelected());
          // Each change is followed by a SETTINGS_CHANGED event, because the palette is edited in
          // place.
          eventManager.stateChanged(new ChartChangeEvent(ChartChangeEvent.ChartChangeEventType.SETTINGS_CHANGED));
        });
      } else if (typePalette instanceof MonkeyProfileTypePalette) {
        MonkeyProfileTypePalette monkeyTypePalette = (MonkeyProfileTypePalette) typePalette;
        typeDependentItem.setSelected(monkeyTypePalette.isEmphasizeFirstDigit());
        typeDependentItem.addActionListener((ActionEvent e) -> {
          JCheckBoxMenuItem source = (JCheckBoxMenuItem) e.getSource();
          monkeyTypePalette.setEmphasizeFirstDigit(source.isSelected());
          eventManager.stateChanged(new ChartChangeEvent(ChartChangeEvent.ChartChangeEventType.SETTINGS_CHANGED));
        });
      }

      // If no earlier shortcut raised the flag, the separator that opens the shortcut block was
      // never added, so one is added here before the item.
      if (!usedShortCut) {
        list.add(null);
        usedShortCut = true;
      }
      list.add(typeDependentItem);
    }
    return usedShortCut;
  }

  /**
   * A new time frame dialog is built from the context on each click and shown through Dialogs.
   */
  private static JMenuItem createTimeFrameSettingsItem(final ChartContext context) {
    JMenuItem timeFrameItem = new JMenuItem(TIME_FRAME_SETTINGS_MENU);
    timeFrameItem.addActionListener(e -> {
      JDialog jDialog = TimeFrameSettings.buildDialog(context);
      Dialogs.showDialog(jDialog);
    });
    return timeFrameItem;
  }
}
