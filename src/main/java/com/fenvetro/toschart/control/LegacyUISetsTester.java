/*
 * Walks every style set and then every study set named by a ConfigurationProviderWrapper. For each
 * non-empty XML string it either decodes the string with Charting.decodeNode (test mode) or writes
 * it to a .properties file in a chosen folder (test-case mode). createTestCases asks for the
 * target folder and then calls testSets with testing false. testSets resets the static
 * write_failed flag, runs both passes through testing, and reports the result in a dialog; the
 * flag is read at the end of the same call.
 */
package com.fenvetro.toschart.control;

import com.fenvetro.logging.Logging;
import com.fenvetro.toschart.core.ConfigurationProviderWrapper;
import com.fenvetro.toschart.facade.Charting;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.jetbrains.annotations.NonNls;

/**
 * Class tests all ui presaved sets for correctness of decoding
 * procedure, or writes them out as test cases.
 */
@NonNls
public final class LegacyUISetsTester {
    private static final Logging log = Logging.getLogging(LegacyUISetsTester.class);

    /**
     * Selectors passed to testing that pick which provider getter and which type label are used.
     */
    private static final int STYLE_SET = 0;
    private static final int STUDY_SET = 1;

    /**
     * Keys written into each test-case file, one key=value entry per line.
     */
    private static final String SET_TYPE = "type";
    private static final String SET_NAME = "name";
    private static final String XML_CONTENT = "XML";

    /**
     * Set when a test case file could not be written during the current run.
     */
    private static boolean write_failed;

    private LegacyUISetsTester() {
        //util
    }

    public static void testSets(boolean testing, String dir_name,
                                ConfigurationProviderWrapper configuration_provider, JPanel chart_panel) {
        // Cleared first, so only write errors from this run decide which dialog is shown.
        write_failed = false;
        String[] sets_names = configuration_provider.getStyleSettingList();

        testing(sets_names, STYLE_SET, testing, dir_name, configuration_provider);

        sets_names = configuration_provider.getStudySetList();

        testing(sets_names, STUDY_SET, testing, dir_name, configuration_provider);

        // In test mode the success dialog appears whenever both passes return; write_failed is
        // consulted only when files are written.
        if (testing) {
            showMessage("Testing of all presaved sets fulfilled successfully",
                        "Testing of Presaved Sets", chart_panel);
        } else if (write_failed) {
            JOptionPane.showMessageDialog(chart_panel.getTopLevelAncestor(),
                                          "Some test case files could not be written to " + dir_name,
                                          "Creating of Test Cases", JOptionPane.ERROR_MESSAGE);
        } else {
            showMessage("Creation of test cases is fulfilled",
                        "Creating of Test Cases", chart_panel);
        }
    }

    public static void createTestCases(ConfigurationProviderWrapper configuration_provider, JPanel chart_panel) {
        JFileChooser chooser = new JFileChooser();
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

        // The test_cases directory under the working directory must exist or be created before the
        // chooser opens; otherwise an error dialog is shown and nothing is written.
        File test_cases = new File(System.getProperty("user.dir") + "\\test_cases");

        if ((test_cases.exists() && test_cases.isDirectory()) || test_cases.mkdir()) {
            // The chooser starts in the working directory itself, not inside test_cases.
            chooser.setCurrentDirectory(new File(System.getProperty("user.dir")));

            if (chooser.showDialog(JOptionPane.getRootFrame(), "Choose Directory") == JFileChooser.APPROVE_OPTION) {
                String dir_name = chooser.getSelectedFile().getPath();

                testSets(false, dir_name, configuration_provider, chart_panel);
            }
        } else {
            JOptionPane.showMessageDialog(chart_panel.getTopLevelAncestor(), "Cannot find or getInvokeVirtual a directory " + test_cases,
                                          "Creating of Test Cases", JOptionPane.ERROR_MESSAGE);
        }
    }

    private static void showMessage(String message, String title, JPanel chart_panel) {
        JOptionPane.showMessageDialog(chart_panel.getTopLevelAncestor(), message, title,
                                      JOptionPane.INFORMATION_MESSAGE);
    }

    private static void testing(String[] sets_names, int set_type,
                                boolean testing, String dir_name, ConfigurationProviderWrapper configuration_provider) {
        for (String sets_name : sets_names) {
            // Reset for each set, so a set type matching neither selector leaves the XML null and
            // the set is skipped.
            String encoded_object = null;
            String type = null;

            switch (set_type) {
                case STYLE_SET:
                    type = "style";
                    encoded_object = configuration_provider.getStyleSettingXMLString(sets_name);

                    break;
                case STUDY_SET:
                    type = "study";
                    encoded_object = configuration_provider.getStudySetXMLString(sets_name);


                    break;
                default:
                    break;
            }

            // Null or empty XML is logged at debug level, and the set is skipped in both modes.
            if ((encoded_object == null) || (encoded_object.length() == 0)) {
                log.debug("No xml string for " + type + " set " + sets_name);

                continue;
            }

            if (testing) {
                testSet(type, sets_name, encoded_object);
            } else {
                // The name joins the type, the cleaned set name and the current time in
                // milliseconds: a style set "My Set!" becomes style_My Set _<millis>.properties,
                // and the timestamp makes names differ between runs.
                String xml_file_name = dir_name + "\\" + type + "_" + prepareCorrectFileName(sets_name)
                        + "_" + System.currentTimeMillis() + ".properties";
                BufferedWriter out = null;

                try {
                    out = new BufferedWriter(new FileWriter(xml_file_name));
                    out.write(SET_TYPE + "=" + type + "\n");
                    out.write(SET_NAME + "=" + sets_name + "\n");
                    // Newlines in the XML become spaces, so the whole document stays on the single
                    // XML= line.
                    out.write(XML_CONTENT + "=" + encoded_object.replaceAll("\n", " "));
                } catch (IOException e) {
                    // The failure is recorded and logged, and the loop goes on with the next set.
                    write_failed = true;
                    log.error(e.getMessage(), e);
                } finally {
                    // The writer is closed in its own try, so a failure on close also counts as a
                    // failed write.
                    try {
                        if (out != null) {
                            out.close();
                        }
                    } catch (IOException e) {
                        write_failed = true;
                        log.error(e.getMessage(), e);
                    }
                }
            }
        }
    }

    private static void testSet(String set_type, String set_name, String encoded_object) {
        log.debug("Testing " + set_type + " set " + set_name);
        // The result is discarded; a set counts as checked once the call returns.
        Charting.decodeNode(encoded_object);
    }

    /**
     * Replaces each character that is not a letter or digit with a space and keeps the length, so
     * "a/b:c" becomes "a b c".
     */
    private static String prepareCorrectFileName(String name) {
        StringBuilder sb = new StringBuilder(name);

        // Each replace swaps one character for one character, so sb.length() stays constant and
        // every index is visited once.
        for(int i = 0; i < sb.length(); i++) {
            char ch = sb.charAt(i);
            if(!Character.isLetterOrDigit(ch)) {
                sb.replace(i, i+1, " ");
            }
        }

        return sb.toString();
    }
}
