/*
 * Adds or removes a supported locale in the engine as an undoable command, with one class handling
 * both directions through isAddCommand. Removing first snapshots every entity's non-empty values
 * for that locale and then drops the locale. Adding puts any snapshot back, so undoing a removal
 * restores the translations. The change runs after the children on execute and before them on
 * undo, which mirrors the order.
 */
package com.sap.translation.core.engine.internal;

import com.sap.translation.core.engine.TranslationOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AddRemoveSupportedLocaleCommand extends AbstractCompositeCommand {

	private boolean isAddCommand;
	private Locale locale;

	private static final class MessageInfo {
		public Map<PropertyInfo, EntityInfo.ValueData> values;
		public EntityInfo entityInfo;

		public MessageInfo(EntityInfo entityInfo,
				Map<PropertyInfo, EntityInfo.ValueData> values) {
			this.entityInfo = entityInfo;
			this.values = values;
		}
	}

	/**
	 * Null until the first removal; once it is set, addLocale restores from it instead of letting
	 * the engine copy design-locale values.
	 */
	private List<MessageInfo> messages;

	/**
	 * True when the locale is already available for an add, or missing for a remove: the command
	 * then changes nothing, and its undo must not either.
	 */
	private boolean isNoOp = false;

	protected AddRemoveSupportedLocaleCommand(CommandManager commandManager,
			Locale locale, boolean isAddCommand) {
		super(commandManager);
		this.locale = locale;
		this.isAddCommand = isAddCommand;
	}

	protected String createName() {
		String label = isAddCommand ? Messages.getString("CMD_ADD_LOCALE")
				: Messages.getString("CMD_REMOVE_LOCALE"); //$NON-NLS-1$
		return label + locale;
	}

	public Locale getLocale() {
		return locale;
	}

	@Override
	protected void initialized() {
		isNoOp = getCommandManager().getEngine().isLocaleAvailable(locale) == isAddCommand;
	}

	@Override
	protected void performExecuteAfterSubCommand() {

		if (isNoOp) {
			return;
		}
		if (isAddCommand) {
			addLocale();
		} else {
			removeLocale();
		}
	}

	@Override
	protected void performUndoBeforeSubCommand() {

		if (isNoOp) {
			return;
		}
		if (isAddCommand) {
			removeLocale();
		} else {
			addLocale();
		}
	}

	protected void addLocale() {

		if (messages != null) {
			for (MessageInfo messageInfo : messages) {
				EntityInfo entityInfo = messageInfo.entityInfo;
				entityInfo.setValues(messageInfo.values, locale);
			}
		}

		// Design-locale copying is requested only when there is no snapshot to restore.
		getCommandManager().getEngine().addSupportedLocaleInternal(locale,
				TranslationOptions.COPY_DESIGN_LOCALE && messages == null);
	}

	protected void removeLocale() {

		TMgrEngine engine = getCommandManager().getEngine();

		Map<Object, EntityInfo> entityInfos = engine.getEntityInfosInternal();

		// Each removal replaces any earlier snapshot.
		messages = new ArrayList<MessageInfo>();
		for (EntityInfo entityInfo : entityInfos.values()) {
			Map<PropertyInfo, EntityInfo.ValueData> values = entityInfo.getValues(locale,
					false);
			if (values == null || values.size() == 0) {
				continue;
			}

			messages.add(new MessageInfo(entityInfo, values));
		}

		engine.removeSupportedLocaleInternal(locale);
	}

	@Override
	protected boolean handleIsNoOp() {
		// Never a no-op, so an undoable instance is always pushed on the undo stack.
		return false;
	}
}
