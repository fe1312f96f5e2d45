/*
 * Reads option values from system properties into the public static boolean fields of an options
 * class. Under Equinox the entries of config.ini are system properties too, so the same setting
 * works inside and outside Eclipse.
 */
package com.sap.translation.core.helpers;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public final class OptionsHelper
{
	/**
	 * For each public static non-final boolean field of the options class, assigns the value of
	 * the system property "pluginId.FIELD_NAME" when it is set; otherwise the field keeps its
	 * default. Example: com.sap.translation.core.XLIFF_GROUP=false.
	 * 
	 * @param pluginId the prefix of the property names
	 * @param optionsClass the class declaring the options
	 */
	public static void initialize(String pluginId, Class<?> optionsClass)
	{
		for (Field field : optionsClass.getFields())
		{
			int modifiers = field.getModifiers();
			if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers) && field.getType() == boolean.class)
			{
				String value = System.getProperty(pluginId + '.' + field.getName());
				if (value != null)
				{
					try
					{
						field.setBoolean(null, Boolean.parseBoolean(value));
					}
					catch (IllegalAccessException ex)
					{
						// public fields are accessible
						throw new IllegalStateException(ex);
					}
				}
			}
		}
	}


	/**
	 * Hide constructor
	 */
	private OptionsHelper()
	{
	}
}
