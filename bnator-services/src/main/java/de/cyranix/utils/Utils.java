package de.cyranix.utils;

import de.cyranix.materials.HostDBBean;

import java.util.Arrays;

import org.apache.commons.lang.StringUtils;

public class Utils
{

    public static boolean isEmpty(String string)
    {
        return StringUtils.isEmpty(string);
    }
    
    /**
     * Returns one '*' per character, so the length stays visible but the content is hidden; null
     * stays null.
     */
    public static String makeHidden(String original)
    {
        return original != null ? StringUtils.repeat("*", original.length()) : null;
    }
    
    public static <T> boolean nullSafeEquals(T o1, T o2)
    {
        // XOR is true when exactly one side is null, which can never be equal.
        if((o1 != null) ^ (o2 != null))
        {
            return false;
        }
        else if((o1 != null) && (!o1.equals(o2)))
        {
            return false;
        }
        return true;
    }

    /**
     * Binary GCD on shifts and subtraction. Example: ggt(12, 18) halves both once to 6 and 9
     * (k=1), reduces to 3, then returns 3 << 1 = 6.
     */
    public static long ggt(long a, long b) {
        if (a == 0 || b == 0) return a | b;
        long k = 0L;
        // Counts the shared factors of two, restored by the final left shift.
        while ((a & 1)==0 && (b & 1)==0) {
            a >>= 1;
            b >>= 1;
            k++;
        }
        // t starts from an even operand; a negated t means the value belongs in b.
        long t = ((a & 1)==1) ? -b : a;
        while (t!=0) {
            while ((t & 1)==0) t >>= 1;
            if (t > 0) a = t;
            else b = -t;
            // Both a and b are odd here, so t is even and the inner loop can shift it.
            t = a - b;
        }
        return a << k;
    }
    
    /**
     * Checks if the object is contained in the given list.
     * 
     * @param object The object to look for.
     * @param list An array of objects.
     * @return &quot;true&quot; if the object was found in the array.
     */
    public static <T> boolean in(T object, T... list)
    {
        return Arrays.asList(list).contains(object);
    }
    
    public static String getAgentDestination(HostDBBean host)
    {
    	String hostname = host.getHost();
    	
    	// Keeps only the first label, e.g. "Srv1.dom" becomes "Agent_srv1".
    	if(hostname.contains("."))
    	{
    		hostname = hostname.split("\\.")[0];
    	}
    	hostname = hostname.toLowerCase();
    	return "Agent_" + hostname;
    }
}
