/*
 * Serves kernel requests to call a Java method by reflection. processJava reads a class name, a
 * method name, a JVM-style signature and an argument list from the event's Dag. It resolves the
 * parameter classes with getClassObjects and getClassObject, converts each argument with
 * getObjectFromDag, and invokes the method. It then writes either the converted return value or an
 * error Dag back onto the event. Only class names starting with com.tallezo. are looked up.
 */
package com.tallezo.client;

import com.tallezo.client.dag.Dag;
import com.tallezo.client.dag.DagBuilder;
import com.tallezo.client.dag.DagUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;

public class JavaCallbackListener {

    /**
     * Texts of the error Dags sent back; ERROR_UNEXPECTED is followed by the exception's string
     * form.
     */
    public static final String ERROR_CLASS_ACCESS = "Access to this class is not allowed.";
    public static final String ERROR_NUM_ARGS = "Number of actual arguments does not match signature.";
    public static final String ERROR_ARG_TYPE = "Argument type doesn't match signature.";
    public static final String ERROR_UNEXPECTED = "An unexpected error occurred: ";

    /**
     * Expects a Dag with four children: the class name, the method name, a signature such as
     * (ILjava/lang/String;)Z, and an argument Dag whose children line up with the signature's
     * parameters. Every path returns true.
     */
    public static boolean processJava(KernelEvent e) {
        Dag dag = e.getDag();
        String className = dag.getChild(0).getData();
        String methodName = dag.getChild(1).getData();
        String signature = dag.getChild(2).getData();
        Dag args = dag.getChild(3);

        // Names outside the com.tallezo. prefix are refused before Class.forName runs, so no other
        // class is loaded or called.
        if (!className.startsWith("com.tallezo.")) {
            e.setResponseAsDag(DagUtil.createErrorDag(ERROR_CLASS_ACCESS));
            return true;
        }

        try {

            Class object = Class.forName(className);
            // A signature that cannot be resolved, including one with an array parameter, gives an
            // argument-type error.
            Class[] parameterObjects = getClassObjects(signature);
            if (parameterObjects == null) {
                e.setResponseAsDag(DagUtil.createErrorDag(ERROR_ARG_TYPE));
                return true;
            }
            Method m = object.getMethod(methodName, parameterObjects);

            Object[] methodArgs = new Object[parameterObjects.length];
            // The count is checked after getMethod, so a method that does not exist surfaces as
            // NoSuchMethodException in the catch below rather than as a count error.
            if (args.getLength() != parameterObjects.length) {
                e.setResponseAsDag(DagUtil.createErrorDag(ERROR_NUM_ARGS));
                return true;
            }

            if (parameterObjects != null) {
                for (int i=0; i<parameterObjects.length; i++) {
                    methodArgs[i] = getObjectFromDag(args.getChild(i), parameterObjects[i]);
                    // getObjectFromDag returns null when the Dag type does not fit the parameter
                    // type, and that is reported as an argument-type error.
                    if (methodArgs[i] == null) {
                        e.setResponseAsDag(DagUtil.createErrorDag(ERROR_ARG_TYPE));
                        return true;
                    }
                }
            }

            Object toReturn = m.invoke(object, methodArgs);
            Dag ret = null;

            // String and Character map to string Dags, Boolean to a name Dag holding true or
            // false, Byte, Short, Integer and Long to integer Dags, and Float and Double to float
            // and double Dags. A void method, a null, or any other type leaves ret null, and then
            // no response is set.
            if (toReturn instanceof String) {
                ret = DagUtil.createStringDag((String)toReturn);
            } else if (toReturn instanceof Boolean) {
                ret = DagUtil.createNameDag(((Boolean)toReturn).toString());
            } else if (toReturn instanceof Byte) {
                ret = DagUtil.createIntDag(((Byte)toReturn).intValue());
            } else if (toReturn instanceof Character) {
                ret = DagUtil.createStringDag(((Character)toReturn).toString());
            } else if (toReturn instanceof Short) {
                ret = DagUtil.createIntDag(((Short)toReturn).intValue());
            } else if (toReturn instanceof Integer) {
                ret = DagUtil.createIntDag(((Integer)toReturn).intValue());
            } else if (toReturn instanceof Long) {
                ret = DagUtil.createIntDag(((Long)toReturn).longValue());
            } else if (toReturn instanceof Float) {
                ret = DagUtil.createFloatDag((Float)toReturn);
            } else if (toReturn instanceof Double) {
                ret = DagUtil.createDoubleDag((Double)toReturn);
            }

            if (ret != null) {
                // Successful values go back as DotM built from the Dag, while the error paths use
                // setResponseAsDag.
                e.setResponseAsDotM(DagBuilder.createDotm(ret));
            }

        } catch (Exception ex) {
            // Any exception from lookup, conversion or the invoked method becomes an error Dag
            // carrying the exception's text.
            e.setResponseAsDag(DagUtil.createErrorDag(ERROR_UNEXPECTED + ex));
        }

        return true;
    }

    /**
     * Parses the parameter list of a JVM method descriptor into Class objects. Walking from index
     * 1, each primitive code or L...; name adds one class, and ')' resolves the return type, which
     * is discarded, and ends the walk. Example: (ILjava/lang/String;)Z yields [int.class,
     * String.class]. Returns null for a missing '(', an array parameter, an unknown code, an
     * unterminated L name, a class that cannot be found, or a string that ends before ')', e.g.
     * (I.
     */
    public static Class[] getClassObjects(String s) {

        if (s.charAt(0) != '(' || s.length() < 2) {
            return null;
        }

        // we can't statically determine the length of our array, so create a container and then convert later
        ArrayList classes = new ArrayList();
        int i = 1;
        boolean needsReturnValue = false;
        while (true) {

            Class returned = null;

            switch (s.charAt(i)) {

                case ')':
                    needsReturnValue = true;
                    // The return type is resolved only to step past it; since i becomes the string
                    // length, the check below takes the success branch without looking at it.
                    returned = getClassObject(s.substring(i + 1, s.length()));
                    i = s.length();
                    break;
                case 'Z':
                case 'C':
                case 'B':
                case 'S':
                case 'I':
                case 'J':
                case 'D':
                case 'F':
                    returned = getClassObject(Character.toString(s.charAt(i)));
                    i++;
                    break;
                case '[':
                    // can't handle arrays
                    return null;
                case 'L':
                    int end = s.indexOf(';', i);
                    if (end == -1) {
                        return null;
                    }
                    // The substring keeps the leading L and the trailing ';', which getClassObject
                    // strips.
                    returned = getClassObject(s.substring(i, end+1));
                    i = end+1;
                    break;
                default:
                    return null;
            }

            if (i == s.length()) {
                if (!needsReturnValue) {
                    return null;
                } else {
                    // success, convert the collected parameter classes
                    Object[] classObjects = classes.toArray();

                    if (classObjects.length == 0) {
                        return new Class[0];
                    } else {
                        Class[] returnArray = new Class[classObjects.length];
                        for (int j=0; j<classObjects.length; j++) {
                            returnArray[j] = (Class)classObjects[j];
                        }
                        return returnArray;
                    }
                }
            } else if (returned == null) {
                // must have failed to find class, so return null
                return null;
            } else {
                classes.add(returned);
            }
        }
    }

    // This will either be a void, primitive, or an object
    public static Class getClassObject(String s) {

        // Maps one descriptor element to a Class: single-letter codes give the primitive classes,
        // and Lpkg/Name; is loaded by its dotted name, e.g. Ljava/lang/String; gives String.class.
        // '[', unknown codes and any lookup exception give null.
        try {

            if (s == null || s.length() == 0) {
                return Class.forName("void");
            }

            switch (s.charAt(0)) {
                case 'Z':
                    return boolean.class;
                case 'C':
                    return char.class;
                case 'B':
                    return byte.class;
                case 'S':
                    return short.class;
                case 'I':
                    return int.class;
                case 'J':
                    return long.class;
                case 'D':
                    return double.class;
                case 'F':
                    return float.class;
                case '[':
                    return null;
                case 'L':
                    // everything but the last character
                    String className = s.substring(1, s.length()-1).replace('/', '.');
                    return Class.forName(className);
                default:
                    return null;
            }
        } catch (Exception e) {
            // any lookup failure yields null
            return null;
        }
    }

    /**
     * Converts one argument Dag to a value for parameter class c, or returns null when the Dag
     * type is not accepted for that class; String parameters take the Dag's data as it is.
     */
    public static Object getObjectFromDag(Dag dag, Class c) {
        Object ret = null;
        String value = dag.getData();
        if (c.equals(String.class)) {
            ret = value;
        } else if (c.equals(boolean.class)) {
            // Dag types 1 and 2 are read with DagUtil.parseInt, and types 7 and 8 parse the data
            // text. For boolean, 0 gives false and any other integer gives true, while text goes
            // through Boolean.valueOf, so anything but "true" in any letter case gives false.
            if (dag.getType() == 2 || dag.getType() == 1) {
                ret = DagUtil.parseInt(dag) == 0 ? Boolean.FALSE : Boolean.TRUE;
            } else if (dag.getType() == 7 || dag.getType() == 8) {
                ret = Boolean.valueOf(value);
            } else {
                return null;
            }
        } else if (c.equals(byte.class)) {
            if (dag.getType() == 2 || dag.getType() == 1) {
                // Integer input is narrowed by a cast, so 300 becomes 44 as a byte; text input
                // goes through Byte.valueOf, which throws for out-of-range text, and that ends in
                // processJava's catch.
                ret = new Byte((byte)DagUtil.parseInt(dag));
            } else if (dag.getType() == 7 || dag.getType() == 8) {
                ret = new Byte(Byte.valueOf(value).byteValue());
            } else {
                return null;
            }
        } else if (c.equals(char.class)) {
            // Takes the first character of the data, whatever the Dag type.
            ret = new Character(value.charAt(0));
        } else if (c.equals(short.class)) {
            if (dag.getType() == 2 || dag.getType() == 1) {
                ret = new Short((short)DagUtil.parseInt(dag));
            } else if (dag.getType() == 7 || dag.getType() == 8) {
                ret = new Short(Short.valueOf(value).shortValue());
            } else {
                return null;
            }
        } else if (c.equals(int.class)) {
            if (dag.getType() == 2 || dag.getType() == 1) {
                ret = new Integer(DagUtil.parseInt(dag));
            } else if (dag.getType() == 7 || dag.getType() == 8) {
                ret = new Integer(Integer.valueOf(value).intValue());
            } else {
                return null;
            }
        } else if (c.equals(long.class)) {
            if (dag.getType() == 2 || dag.getType() == 1) {
                // Integer Dags for long go through DagUtil.parseLong instead of parseInt.
                ret = new Long(DagUtil.parseLong(dag));
            } else if (dag.getType() == 7 || dag.getType() == 8) {
                ret = new Long(Long.valueOf(value).longValue());
            } else {
                return null;
            }
        } else if (c.equals(float.class)) {
            // Type 4 is read as mantissa and exponent children, giving mantissa * 10^exp, e.g. 15
            // and -1 give 1.5; type 3 is read as numerator and denominator children, e.g. 1 and 4
            // give 0.25. Any other type gives null.
            if (dag.getType() == 4) {
                long mantissa = DagUtil.parseLong(dag.getChild(0));
                long exp = DagUtil.parseLong(dag.getChild(1));
                double f = mantissa*Math.pow(10, exp);
                ret = new Float((float)f);
            } else if (dag.getType() == 3) {
                long numerator   = DagUtil.parseLong(dag.getChild(0));
                long denominator = DagUtil.parseLong(dag.getChild(1));
                float f = (float)numerator/denominator;
                ret = new Float(f);
            } else {
                return null;
            }                    
        } else if (c.equals(double.class)) {
            // The same two forms as for float, kept in double precision.
            if (dag.getType() == 4) {
                long mantissa = DagUtil.parseLong(dag.getChild(0));
                long exp = DagUtil.parseLong(dag.getChild(1));
                double f = mantissa*Math.pow(10, exp);
                ret = new Double(f);
            } else if (dag.getType() == 3) {
                long numerator   = DagUtil.parseLong(dag.getChild(0));
                long denominator = DagUtil.parseLong(dag.getChild(1));
                double f = (double)numerator/denominator;
                ret = new Double(f);
            } else {
                return null;
            }
        } else {
            // Any other parameter class receives the raw data string.
            return value;
        }
        return ret;
    }
}
