/*
 * Supplies a ConfigurationProvider whose factory methods return stub or empty services. These are
 * a script editor provider with the default editor settings and a stub configuration, an external
 * UI service that always reports preview mode, a stub set-configuration provider, and the VOID
 * user info and user note services. Only the user-scripts storage is built on a real object, the
 * script storage the base class provides.
 */
package com.fenvetro.toschart.model;

import com.fenvetro.tos.thinkscript.gui.EditorSettings;
import com.fenvetro.tos.thinkscript.gui.ScriptEditorConfigurationProvider;
import com.fenvetro.tos.thinkscript.gui.ScriptEditorConfigurationProviderImpl;
import com.fenvetro.tos.thinkscript.gui.StubScriptEditorConfiguration;
import com.fenvetro.toschart.base.UserInfoProvider;
import com.fenvetro.toschart.base.UserNoteService;
import com.fenvetro.toschart.facade.ConfigurationProvider;
import com.fenvetro.toschart.facade.DefaultExternalUIService;
import com.fenvetro.toschart.facade.ExternalUiService;
import com.fenvetro.toschart.facade.SetConfigurationProvider;
import com.fenvetro.toschart.script.UserScriptsStorage;

public class StubConfigurationProvider extends ConfigurationProvider {

	@Override
	protected ScriptEditorConfigurationProvider createScriptEditorConfigurationProvider() {
		return new ScriptEditorConfigurationProviderImpl(EditorSettings.DEFAULT_EDITOR_SETTINGS,
				new StubScriptEditorConfiguration());
	}

	@Override
	protected ExternalUiService createExternalUiService() {
		// This anonymous subclass changes only preview mode; all other behaviour comes from
		// DefaultExternalUIService.
		return new DefaultExternalUIService() {
			@Override
			public boolean isPreviewMode() {
				return true;
			}
		};
	}

	@Override
	protected SetConfigurationProvider createSetConfigurationProvider() {
		return new StubSetConfigurationProvider();
	}

	@Override
	protected UserInfoProvider createUserInfoProvider() {
		return UserInfoProvider.VOID;
	}

	@Override
	protected UserNoteService createUserNoteService() {
		return UserNoteService.VOID;
	}

	@Override
	protected UserScriptsStorage createUserScriptsStorage() {
		return new UserScriptsStorage(getScriptStorage());
	}
}
