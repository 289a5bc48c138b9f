package com.tallezo.mapleta.hotfix.installer;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Objects of this class closely resemble that of WindowsPreferences and Registry in the
 * package java.util.prefs.  WindowsPreferences is package private, so its native registry
 * methods are reached here through reflection.  This class allows us to duplicate
 * WindowsPreferences/Registry functionality from outside of the java.util.prefs package.
 */
public class WindowsRegistry {

    /** Predefined access to the root node of the Windows registry. */
    public static final int HKEY_CLASSES_ROOT=0x80000000;
    /** Predefined access to the root node of the Windows registry. */
    public static final int HKEY_CURRENT_USER=0x80000001;
    /** Predefined access to the root node of the Windows registry. */
    public static final int HKEY_LOCAL_MACHINE=0x80000002;
    /** Successful completion.  */
    public static final int ERROR_SUCCESS=0;
    /** System cannot find the file specified. */
    public static final int ERROR_FILE_NOT_FOUND=2;
    /** Access is denied. */
    public static final int ERROR_ACCESS_DENIED=5;
    /** Index into the no-exception-throwing implementation of this API's information array for the handle for the registry entry. */
    public static final int NATIVE_HANDLE=0;
    /** Index into the no-exception-throwing implementation of this API's information array for the error code for the operation. */
    public static final int ERROR_CODE=1;
    /** Index into the no-exception-throwing implementation of this API's child information array for the number of subkeys. */
    public static final int SUBKEYS_NUMBER=0;
    /** Index into the no-exception-throwing implementation of this API's child information array for the number of values. */
    public static final int VALUES_NUMBER=2;
    /** Index into the no-exception-throwing implementation of this API's child information array for the length of the longest key's name. */
    public static final int MAX_KEY_LENGTH=3;
    /** Index into the no-exception-throwing implementation of this API's child information array for the length of the longest value's name. */
    public static final int MAX_VALUE_NAME_LENGTH=4;

    /** Access rights. */
    public static final int DELETE = 0x10000;
    /** Access rights. */
    public static final int KEY_QUERY_VALUE = 1;
    /** Access rights. */
    public static final int KEY_SET_VALUE = 2;
    /** Access rights. */
    public static final int KEY_CREATE_SUB_KEY = 4;
    /** Access rights. */
    public static final int KEY_ENUMERATE_SUB_KEYS = 8;
    /** Access rights. */
    public static final int KEY_READ = 0x20019;
    /** Access rights. */
    public static final int KEY_WRITE = 0x20006;
    /** Access rights. */
    public static final int KEY_ALL_ACCESS = 0xF003F;


    /* Windows native APIs, looked up from java.util.prefs.WindowsPreferences. */
    
    /** Windows native API to open a key in the registry. */
    private Method windowsRegOpenKey = null;
    /** Windows native API to close a key in the registry. */
    private Method windowsRegCloseKey = null;
    /** Windows native API to query for a value by name in the registry. */
    private Method windowsRegQueryValueEx = null;
    /** Windows native API to set a key value in the registry. */
    private Method windowsRegSetValueEx = null;
    /** Windows native API to query for information about a key in the registry. */
    private Method windowsRegQueryInfoKey = null;
    /** Windows native API to enumerate child keys in the registry. */
    private Method windowsRegEnumKeyEx = null;
    /** Windows native API to enumerate value names in the registry. */
    private Method windowsRegEnumValue = null;


    /**
     * Constructs a new Windows Registry wrapper class.  
     * 
     * @exception WindowsRegistryException If the host wasn't Windows or if some other 
     *        internal error occured. 
     */
    public WindowsRegistry()
        throws WindowsRegistryException {
        
        // The platform check comes first, so reflection on WindowsPreferences is only attempted on
        // Windows hosts.
        if (!Platform.IsWindows()) {
            // This inner exception can be created here because the enclosing instance already
            // exists, even though construction then fails.
            throw new WindowsRegistryException("Internal error. "
                    +"Attempt to read the registry on a non-Windows platform.");
        }

        // Initialize
        initialize();
    }


    /**
     * Opens the specified key and returns a handle to the key. The handle to the key is
     * valid until it is closed.
     * 
     * See Windows API call RegOpenKey and RegOpenKeyEx.
     *
     * @param key The HK_* handle.
     * @param subkey Name of the subkey to open.
     *
     * @return Handle to the key return -1 in the event of an error.
     */
    public int openKey(int key, String subkey)
        throws WindowsRegistryException {
        
        // Open the key with full access.
        return openKey(key, subkey, KEY_ALL_ACCESS);
    }


    /**
     * Opens the specified key and returns a handle to the key. The handle to the key is
     * valid until it is closed.
     * 
     * See Windows API call RegOpenKey and RegOpenKeyEx.
     *
     * @param key The HK_* handle.
     * @param subkey Name of the subkey to open.
     * @param security_mask The security mask.
     *
     * @return Handle to the key return -1 in the event of an error.
     */
    @SuppressWarnings("boxing")
    public int openKey(int key, String subkey, int security_mask)
        throws WindowsRegistryException {
        
        try {
            // The receiver is null, so the looked-up methods are invoked as static. Key and mask
            // are boxed, and the subkey is passed as nul-terminated bytes.
            int []result = (int[])windowsRegOpenKey.invoke
                (null, new Object[] {new Integer(key), getString(subkey), new Integer(security_mask)});
            
            // Index 1 is the ERROR_CODE slot. Every non-success code, including not-found and
            // access-denied, collapses to -1, so callers cannot tell the causes apart.
            if (result == null || result[1] != ERROR_SUCCESS) {
                return -1;
            }
            else {
                // Only the handle slot is returned. The caller owns it and must pass it to
                // closeKey.
                return result[NATIVE_HANDLE];
            }
        }
        catch (final InvocationTargetException ex) {
            // Reflection failures are rethrown as the registry exception, carrying only the
            // message text.
            throw new WindowsRegistryException(ex.getMessage());
        }
        catch (final IllegalArgumentException ex) {
            throw new WindowsRegistryException(ex.getMessage());
        }
        catch (final IllegalAccessException ex) {
            throw new WindowsRegistryException(ex.getMessage());
        }
    }


    /**
     * Closes the handle.
     *
     * @param key The HK_* handle to close.
     *
     * @return The native result code, or -1 if the native call returned nothing.
     */
    @SuppressWarnings("boxing")
    public int closeKey(final int key)
        throws WindowsRegistryException {

        try {
            // The native result is the boxed error code, so ERROR_SUCCESS (0) means the handle was
            // closed.
            Integer ret = (Integer)windowsRegCloseKey.invoke(null, new Object[] {new Integer(key)});
            if (ret == null) {
                return -1;
            }
            else {
                return ret;
            }
        }
        catch (final InvocationTargetException ex) {
            throw new WindowsRegistryException(ex.getMessage());
        }
        catch (final IllegalArgumentException ex) {
            throw new WindowsRegistryException(ex.getMessage());
        }
        catch (final IllegalAccessException ex) {
            throw new WindowsRegistryException(ex.getMessage());
        }
    }


    /**
     * This function lists all the keys in the specified registry key.
     *
     * @param key The HK_* handle.
     *
     * @return A list of sub-keys of the key represented by the specified handle.  null if 
     *         the specified handle is invalid, or no sub-keys are present.
     */
    public List<String> listKeys(final int key)
        throws WindowsRegistryException {
        
        // A null subkey becomes an empty nul-terminated name through getString, which asks the
        // registry to open the given key itself.
        return listKeys(key, null);
    }


    /**
     * This function lists all the keys in the specified registry key.
     *
     * @param key The HK_* handle.
     * @param subkey The subkey sub-keys of which are to be listed.
     *
     * @return A list of sub-keys of the key represented by the specified handle.  null if 
     *         the specified handle is invalid, or no sub-keys are present.
     */
    public List<String> listKeys(final int key, final String subkey)
        throws WindowsRegistryException {
        
        // This starts at -1 so the finally block has a defined value even if openKey throws.
        int handle = -1;
        
        try {
            // Read access is enough for querying key information and enumerating children.
            handle = openKey(key, subkey, KEY_READ);
        
            // If we couldn't open the key, there is nothing to list.
            if (handle == -1) {
                return null;
            }

            // Get the child information of the key, including the length of the longest key name.
            int[] info = getChildInformation(handle);
            
            // A -1 subkey count from the native query is treated as a failure, not as zero
            // children.
            if (info == null || info[SUBKEYS_NUMBER] == -1) {
                return null;
            }

            // For each sub-key, ...
            List<String> ret = new ArrayList<String>();
            // The loop runs exactly the reported count. The != test relies on that count being
            // non-negative.
            for (int x = 0; x != info[SUBKEYS_NUMBER]; x++ ) {
                // Attempt to fetch the name, and if successful, add it to our list.
                String tmp = parseValue(enumKeys(handle, x, info[MAX_KEY_LENGTH] + 1));
                // Entries whose name could not be read are skipped rather than failing the whole
                // listing.
                if (tmp != null) {
                    ret.add(tmp);
                }
            }

            // Return the list, or null if it's empty.
            return ret.isEmpty()?null:ret;
        }
        catch (final WindowsRegistryException ex) {
            // This is rethrown unchanged so the generic catch below does not wrap it a second
            // time.
            throw ex;
        }
        catch (final Exception ex) {
            // Runtime failures, such as a cast of an unexpected native result, are converted into
            // the registry exception.
            throw new WindowsRegistryException(ex.getMessage());
        }
        finally {
            // The handle is closed on every path, including the early null returns.
            closeKey(handle);
        }
    }


    /**
     * Lists all the value names in the specified registry key.
     *
     * @param key The HK_* handle.
     *
     * @return A list of all the value names in this key. Returns null if the key
     *         does not exist or there are no values present.
     */
    public List<String> listValueNames(final int key) 
        throws WindowsRegistryException {
        
        return listValueNames(key, null);
    }


    /**
     * Lists all the value names in the subkey of the given key.
     *
     * @param key The HK_* handle.
     * @param subkey A subkey to open after the given key is opened.
     *
     * @return A list of all the value names in this key. Returns null if the key
     *         does not exist or there are no values present.
     */
    public List<String> listValueNames(final int key, final String subkey) 
        throws WindowsRegistryException {
        
        int handle = -1;
        
        try {
            
            // Read access is enough for the info query and value enumeration.
            handle = openKey(key, subkey, KEY_READ);

            // If we couldn't open the registry key
            if (handle == -1) {
                return null;
            }

            int [] info = getChildInformation(handle);
            
            if (info == null || info[SUBKEYS_NUMBER] == -1) {
                return null;
            }

            // For each value in the list, get the value's name and add it to our list.
            List<String> ret = new ArrayList<String>();
            // This iterates over the value count, not the subkey count, and each index is read
            // with a buffer one longer than the longest value name.
            for (int x = 0; x != info[VALUES_NUMBER]; x++) {
                String tmp = parseValue(enumValueName(handle, x, info[MAX_VALUE_NAME_LENGTH] + 1));
                if (tmp != null) ret.add(tmp);
            }
            
            // Return the list, or null if it's empty.
            return ret.isEmpty()?null:ret;
        }
        catch (final WindowsRegistryException ex) {
            // Rethrown unchanged so it is not wrapped again below.
            throw ex;
        }
        catch (final Exception ex) {
            throw new WindowsRegistryException(ex.getMessage());
        }
        finally {
            // Runs on every path, including early returns, so the opened handle is released.
            closeKey(handle);
        }
    }


    /**
     * Gets the value for the specified key and value name.
     *
     * @param key The HK_* handle.
     * @param valueName The name to for which to fetch the value.
     *
     * @return The value corresponding to the specified name, or null on error.
     */
    public String getValue(final int key, final String valueName) 
        throws WindowsRegistryException {
        
        // The key is used directly as an already open handle. The result is null when the native
        // read returns nothing.
        return parseValue(readValue(key, valueName));
    }


    /**
     * Enumerates the value names within the specified key.
     *
     * @param key The HK_* handle.
     * @param valueNameIndex Enumeration index of the value name to read.
     * @param maxValueNameLength The maximum name length of all values in this key.
     *
     * @return The value name as a byte array.
     */
    @SuppressWarnings("boxing")
    private byte[] enumValueName(final int key, final int valueNameIndex, final int maxValueNameLength)
        throws WindowsRegistryException {
        
        try {
            // Returns the nul-terminated name bytes, or whatever the native call yields for an
            // index past the end.
            return (byte[])windowsRegEnumValue.invoke
                (null, new Object[]{new Integer(key), new Integer(valueNameIndex), new Integer(maxValueNameLength)});
        }
        catch (InvocationTargetException ex) {
            throw new WindowsRegistryException(ex.getMessage());
        }
        catch (IllegalArgumentException ex) {
            throw new WindowsRegistryException(ex.getMessage());
        }
        catch (IllegalAccessException ex) {
            throw new WindowsRegistryException(ex.getMessage());
        }
    }


    /**
     * Enumerates the keys within the specified key.
     *
     * @param key The HK_* handle.
     * @param subkeyIndex Enumeration index of the subkey to read.
     * @param maxKeyNameLength The maximum name length of all keys in this key.
     *
     * @return The subkey name as a byte array.
     */
    @SuppressWarnings("boxing")
    private byte[] enumKeys(int key, int subkeyIndex, int maxKeyNameLength)
        throws WindowsRegistryException {
        
        try {
            // Same calling shape as the value enumeration: handle, index, buffer length including
            // the nul.
            return (byte[])windowsRegEnumKeyEx.invoke
                (null, new Object[]{new Integer(key), new Integer(subkeyIndex), new Integer(maxKeyNameLength)});
        }
        catch (final InvocationTargetException ex) {
            throw new WindowsRegistryException(ex.getMessage());
        }
        catch (final IllegalArgumentException ex) {
            throw new WindowsRegistryException(ex.getMessage());
        }
        catch (final IllegalAccessException ex) {
            throw new WindowsRegistryException(ex.getMessage());
        }
    }


    /**
     * Retrieves information about the specified registry key.
     *
     * @param key The HK_* handle.
     *
     * @return The key information.
     */
    @SuppressWarnings("boxing")
    private int[] getChildInformation(final int key)
        throws WindowsRegistryException {
        
        try {
            // The returned array is indexed by SUBKEYS_NUMBER, VALUES_NUMBER, MAX_KEY_LENGTH and
            // MAX_VALUE_NAME_LENGTH.
            return (int[])windowsRegQueryInfoKey.invoke(null, new Object[] {new Integer(key)});
        }
        catch (final InvocationTargetException ex) {
            throw new WindowsRegistryException(ex.getMessage());
        }
        catch (final IllegalArgumentException ex) {
            throw new WindowsRegistryException(ex.getMessage());
        }
        catch (final IllegalAccessException ex) {
            throw new WindowsRegistryException(ex.getMessage());
        }
    }


    /**
     * Reads the raw value stored under the given value name. This wraps the try and catch
     * requirement around the reflective call to WindowsPreferences.
     *
     * @param key The HK_* handle
     * @param valueName The name of the value to read.
     *
     * @return The value for the specified value name as a byte array.
     */
    private byte[] readValue(final int key, final String valueName)
        throws WindowsRegistryException {
        
        try {
            // The value name is sent nul-terminated. Only the raw bytes come back, with no type
            // information.
            byte[] ret = (byte[])windowsRegQueryValueEx.invoke
                (null, new Object[] {new Integer(key), getString(valueName)});
            
            return ret;
        }
        catch (final InvocationTargetException ex) {
            throw new WindowsRegistryException(ex.getMessage());
        }
        catch (final IllegalArgumentException ex) {
            throw new WindowsRegistryException(ex.getMessage());
        }
        catch (final IllegalAccessException ex) {
            throw new WindowsRegistryException(ex.getMessage());
        }
    }


    /**
     * Native Windows calls expect nul terminated strings.  Appends an ASCII nul to the
     * string and converts it to a byte array.  A null string is treated as empty.
     *
     * @param str The string to wrap and convert.
     *
     * @return The nul terminated string as a byte array.
     */
    private byte[] getString(String str) {
        // A null name is sent as a lone nul, the same as an empty name.
        if (str == null) {
            str = "";
        }
        str += "\0";
        // getBytes uses the platform default charset. For example, "Run" becomes 4 bytes, ending
        // in 0.
        return str.getBytes();
    }


    /**
     * Windows preferences returned by these calls are probably nul terminated strings.
     * Trim and return them as Strings.
     *
     * @param buf The byte array to parse
     *
     * @return The string representing the key, or null if the array was null.
     */
    private static String parseValue(byte[] buf) {

        // A null buffer passes straight through as null, which callers read as missing.
        if (buf == null) return null;
        
        // The bytes are decoded with the platform default charset, matching getString.
        String ret = new String(buf);
        // At most one trailing nul is stripped. For example, "abc\0" becomes "abc".
        if (ret.charAt(ret.length() - 1) == '\0') {
            return ret.substring(0, ret.length() - 1);
        }
        else {
            return ret;
        }
    }


    /**
     *  Attempts to initialize our local variables to the corresponding Windows APIs by 
     *  using a bit of Java reflection.
     * 
     * @exception WindowsRegistryException Thrown if the WindowsPreferences class cannot be
     *        found or its methods cannot be listed.
     */
    @SuppressWarnings("unchecked")
    private void initialize()
        throws WindowsRegistryException {
        
        Class clazz = null;
        
        // Try and find the preferences class.
        try {
            // The class is looked up by name because it is package private and cannot be
            // referenced directly.
            clazz = Class.forName("java.util.prefs.WindowsPreferences");
            
            // getDeclaredMethods includes private members, which is why each match is made
            // accessible.
            Method[] ms = clazz.getDeclaredMethods();
            
            if (ms == null) {
                throw new WindowsRegistryException("Unable to access java.util.prefs.WindowsPreferences.");
            }

            // Fetch the methods for which we're looking.
            for (int x = 0; x != ms.length; x++) {
                // Matching is by name only. If a name appears more than once, the last match is
                // kept, and names that are never found leave their field null.
                if (ms[x] != null) {
                    if (ms[x].getName().equals("WindowsRegOpenKey")) {
                        windowsRegOpenKey = ms[x];
                        windowsRegOpenKey.setAccessible(true);
                    }
                    else {
                        if (ms[x].getName().equals("WindowsRegCloseKey")) {
                            windowsRegCloseKey = ms[x];
                            windowsRegCloseKey.setAccessible(true);
                        }
                        else {
                            if (ms[x].getName().equals("WindowsRegQueryValueEx")) {
                                windowsRegQueryValueEx = ms[x];
                                windowsRegQueryValueEx.setAccessible(true);
                            }
                            else {
                                if (ms[x].getName().equals("WindowsRegSetValueEx")) {
                                    windowsRegSetValueEx = ms[x];
                                    windowsRegSetValueEx.setAccessible(true);
                                }
                                else {
                                    if (ms[x].getName().equals("WindowsRegQueryInfoKey")) {
                                        windowsRegQueryInfoKey = ms[x];
                                        windowsRegQueryInfoKey.setAccessible(true);
                                    }
                                    else {
                                        if (ms[x].getName().equals("WindowsRegEnumKeyEx")) {
                                            windowsRegEnumKeyEx = ms[x];
                                            windowsRegEnumKeyEx.setAccessible(true);
                                        }
                                        else {
                                            if (ms[x].getName().equals("WindowsRegEnumValue")) {
                                                windowsRegEnumValue = ms[x];
                                                windowsRegEnumValue.setAccessible(true);
                                            }
                                        }

                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        catch (final ClassNotFoundException ex) {
            // Only a missing class is reported here. A JRE without WindowsPreferences cannot use
            // this wrapper.
            throw new WindowsRegistryException(ex.getMessage());
        }
    }


    /**
     * An exception to represent errors while accessing the registry.
     */
    public class WindowsRegistryException
        extends Exception {

        /**
         * Keeps the underlying cause attached, for callers that have one.
         */
        public WindowsRegistryException(String message, Throwable cause) {
            super(message, cause);
        }

        public WindowsRegistryException(String message) {
            super(message);
        }
    }   
}
