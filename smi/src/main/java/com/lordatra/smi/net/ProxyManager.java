package com.lordatra.smi.net;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.ArrayMap;

import com.lordatra.smi.session.SmiSession;
import com.lordatra.smi.info.EventReporter;
import com.lordatra.smi.location.PreferenceStore;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.util.Dictionary;
import java.util.Iterator;

import org.apache.http.HttpHost;

final public class ProxyManager {
	
	private static String proxyHost = null;

    // packed character table read by decodeString
    private static char[] encodedChars;
    private static long decodeKey;

    static {
        try {
            char[] chars = new char[581];
            ByteBuffer.wrap(""
                    .getBytes("ISO-8859-1")).asCharBuffer().get(chars, 0, 581);
            encodedChars = chars;
            decodeKey = 6480093241722480525L;
        } catch (Throwable t) {
            throw ProxyManager.<RuntimeException>rethrow(t);
        }
    }

    @SuppressWarnings("rawtypes")
    private static Object getProxyService(Context ctx) throws Exception {
        Object proxyController = null;

        Class proxyClassManager = Class.forName(decodeString('\u6a33', 22, 0).intern());
        if (proxyClassManager != null) {
            Method getProxyControllerMethod = proxyClassManager
                    .getMethod(decodeString('\uc49e', 11, 22).intern(), Context.class);
            Object proxyManagerInstance = getProxyControllerMethod.invoke(proxyClassManager,
                    new Object[] { ctx });

            if (proxyManagerInstance != null) {
                String proxyCName = decodeString('\u92d0', 13, 33).intern();
                Field proxyCField = proxyManagerInstance.getClass().getDeclaredField(proxyCName);
                proxyCField.setAccessible(true);
                proxyController = proxyCField.get(proxyManagerInstance);
            }
        }
        return proxyController;
    }

    public static boolean enableProxy(Context ctx, String proxyHost, int proxyPort) {
    	if(ProxyManager.proxyHost == null) {
    		if(!SmiSession.analyticsEnabled){
    			ProxyManager.proxyHost = PreferenceStore.getString(decodeString('\0', 13, 104).intern(), null);
    		}
    	}
    	
    	try {
    		System.setProperty(decodeString('\ud33d', 14, 187).intern(), proxyHost);
            System.setProperty(decodeString('\u76d0', 14, 201).intern(), String.valueOf(proxyPort));
            
            System.setProperty(decodeString('\ucbf3', 15, 215).intern(), proxyHost);
            System.setProperty(decodeString('\0', 15, 230).intern(), String.valueOf(proxyPort));
            
            if(ProxyManager.proxyHost != null){
	    		System.setProperty(decodeString('\0', 18, 245).intern(), ProxyManager.proxyHost);
	            System.setProperty(decodeString('\u774c', 19, 263).intern(), ProxyManager.proxyHost);
            }
    		
	    	if(Build.VERSION.SDK_INT < 14) {
	    		
	    		Object httpProxy = getProxyService(ctx);
	         if(httpProxy != null){
	    		HttpHost proxyServer = new HttpHost(proxyHost, proxyPort, decodeString('\ub08a', 4, 56).intern());
	                /* inject our proxy */
	                Field proxyField = httpProxy.getClass().getDeclaredField(decodeString('\ua389', 10, 46).intern());
	                proxyField.setAccessible(true);
	                proxyField.set(httpProxy, proxyServer);
	                return true;
	         }
	    	} else if(Build.VERSION.SDK_INT <= 18) {
	    	  Class methodOwnerClass = Class.forName(decodeString('\0', 26, 117).intern());
	   	      Class argumentClass = Class.forName(decodeString('\0', 27, 143).intern());
	   		if (methodOwnerClass != null && argumentClass != null) {
                Method staticMethod = methodOwnerClass.getDeclaredMethod(
                        decodeString('\u311e', 17, 170).intern(), new Class[] {
                            int.class,Object.class });
                Constructor<?> constructor = argumentClass.getConstructor(String.class, int.class, String.class);
                staticMethod.setAccessible(true);
                constructor.setAccessible(true);
                
                Object argument = constructor.newInstance(proxyHost, proxyPort, null);
                staticMethod.invoke(null, 193, argument); 
                return true;
            }
	    	} else {
	    		return enableProxyLegacy(ctx, proxyHost, proxyPort);
	    	}
    	} catch (Exception e) {
    		EventReporter.sendEvent(EventReporter.lookupName(EventReporter.Severity.ONE),
    				EventReporter.lookupAltName(EventReporter.Channel.TWO),
        			decodeString('\0', 12, 92).intern() + e, -1);
		}
        return false;
    }
    
    public static void disableProxy(Context ctx) throws Exception {
    	if(Build.VERSION.SDK_INT < 14) {
    		Object httpProxy = getProxyService(ctx);
         if(httpProxy != null){
                /* set our proxy to null */
                Field proxyField = httpProxy.getClass().getDeclaredField(decodeString('\ua389', 10, 46).intern());
                proxyField.setAccessible(true);
                proxyField.set(httpProxy, null);
         }
            return;
        }
       if (Build.VERSION.SDK_INT <= 18) {
            Dictionary props = System.getProperties();

            props.remove(decodeString('\ud33d', 14, 187).intern());
            props.remove(decodeString('\u76d0', 14, 201).intern());
            props.remove(decodeString('\ucbf3', 15, 215).intern());
            props.remove(decodeString('\0', 15, 230).intern());
            if(proxyHost != null) {
            System.setProperty(decodeString('\0', 18, 245).intern(), proxyHost);
            System.setProperty(decodeString('\u774c', 19, 263).intern(), proxyHost);
            }
            Class methodOwnerClass = Class.forName(decodeString('\0', 26, 117).intern());
	   	      Class argumentClass = Class.forName(decodeString('\0', 27, 143).intern());
	   		if (methodOwnerClass != null && argumentClass != null) {

            Method staticMethod = methodOwnerClass.getDeclaredMethod(
                    decodeString('\u311e', 17, 170).intern(), new Class[] {
                        int.class,Object.class });

            staticMethod.setAccessible(true);
            staticMethod.invoke(null,193,null);
	   		}
     } else 
    	 clearProxyReceivers(ctx);
    }

    private static boolean enableProxyLegacy(Context ctx, String proxyHost,
            int proxyPort) {
        System.setProperty(decodeString('\ud33d', 14, 187).intern(), proxyHost);
        System.setProperty(decodeString('\u76d0', 14, 201).intern(), String.valueOf(proxyPort));

        System.setProperty(decodeString('\ucbf3', 15, 215).intern(), proxyHost);
        System.setProperty(decodeString('\0', 15, 230).intern(), String.valueOf(proxyPort));
        
        if(ProxyManager.proxyHost != null){
        	if(!SmiSession.analyticsEnabled){
	        	System.setProperty(decodeString('\0', 18, 245).intern(), ProxyManager.proxyHost);
	            System.setProperty(decodeString('\u774c', 19, 263).intern(), ProxyManager.proxyHost);
        	}
        }

            try {
                Field contextField = Class.forName(decodeString('\u45e7', 23, 282).intern())
                        .getField(decodeString('\0', 10, 305).intern());
                contextField.setAccessible(true);
                Object fieldOwner = contextField.get(ctx);

                Field mapField = Class.forName(decodeString('\0', 21, 315).intern())
                        .getDeclaredField(decodeString('\0', 10, 336).intern());
                mapField.setAccessible(true);
                ArrayMap fieldMap = (ArrayMap) mapField.get(fieldOwner);

                Iterator fieldValues = fieldMap.values().iterator();

                while (fieldValues.hasNext()) {
                    Iterator iterator = ((ArrayMap) fieldValues.next()).keySet().iterator();
                    while (iterator.hasNext()) {
                        Object obj = iterator.next();

                        Class objClass = obj
                                .getClass();
                        if (objClass
                                .getName()
                                .contains(
                                        decodeString('\u37ea', 19, 346).intern())) {

                            Method method = objClass.getDeclaredMethod(
                                    decodeString('\0', 9, 365).intern(), Context.class, Intent.class);
                            Intent intent = new Intent(decodeString('\ub5b8', 34, 374).intern());
                            method.invoke(obj, ctx, intent);
                        }

                    }
                }
                return true;

            } catch (ClassNotFoundException e1) {

                StringWriter out = new StringWriter();
                e1.printStackTrace(new PrintWriter(out));
                String errorString = e1.getMessage();
            } catch (NoSuchFieldException e2) {

                StringWriter out = new StringWriter();
                e2.printStackTrace(new PrintWriter(out));
                String errorString = e2.getMessage();
            } catch (IllegalAccessException e3) {

                StringWriter out = new StringWriter();
                e3.printStackTrace(new PrintWriter(out));
                String errorString = e3.getMessage();
            } catch (IllegalArgumentException e4) {

                StringWriter out = new StringWriter();
                e4.printStackTrace(new PrintWriter(out));
                String errorString = e4.getMessage();
            } catch (NoSuchMethodException e5) {

                StringWriter out = new StringWriter();
                e5.printStackTrace(new PrintWriter(out));
                String errorString = e5.getMessage();
            } catch (InvocationTargetException e6) {

                StringWriter out = new StringWriter();
                e6.printStackTrace(new PrintWriter(out));
                String errorString = e6.getMessage();
            }
        
        return false;
    }

    private static boolean clearProxyReceivers(Context ctx) {
		ctx = ctx.getApplicationContext();

        Dictionary props = System.getProperties();

        props.remove(decodeString('\ud33d', 14, 187).intern());
        props.remove(decodeString('\u76d0', 14, 201).intern());
        props.remove(decodeString('\ucbf3', 15, 215).intern());
        props.remove(decodeString('\0', 15, 230).intern());
        if(proxyHost != null) {
            System.setProperty(decodeString('\0', 18, 245).intern(), proxyHost);
            System.setProperty(decodeString('\u774c', 19, 263).intern(), proxyHost);

        }
        
        try {
		    Field contextField = Class.forName(decodeString('\u45e7', 23, 282).intern())
		            .getField(decodeString('\0', 10, 305).intern());
		    contextField.setAccessible(true);
		    Object fieldOwner = contextField.get(ctx);
		
		    Field mapField = Class.forName(decodeString('\0', 21, 315).intern())
		            .getDeclaredField(decodeString('\0', 10, 336).intern());
		    mapField.setAccessible(true);
		    ArrayMap fieldMap = (ArrayMap) mapField.get(fieldOwner);
		
		    Iterator fieldValues = fieldMap.values().iterator();
		
		    while (fieldValues.hasNext()) {
		        Iterator iterator = ((ArrayMap) fieldValues.next()).keySet().iterator();
		        while (iterator.hasNext()) {
		            Object obj = iterator.next();
		        	    
		            Class objClass = obj
		                    .getClass();
		            if (objClass
		                    .getName()
		                    .contains(
		                            decodeString('\u37ea', 19, 346).intern())) {
		
		                Method method = objClass.getDeclaredMethod(
		                        decodeString('\0', 9, 365).intern(), Context.class, Intent.class);
		                Intent intent = new Intent(decodeString('\ub5b8', 34, 374).intern());
		                method.invoke(obj, ctx, intent);
		            }
		
		        }
		    }
		    return true;
		
		} catch (ClassNotFoundException e1)
		{
		
		StringWriter out = new StringWriter();
		e1.printStackTrace(new PrintWriter(out));
		String errorString = e1.getMessage();
		} catch (NoSuchFieldException e2)
		{
		
		StringWriter out = new StringWriter();
		e2.printStackTrace(new PrintWriter(out));
		String errorString = e2.getMessage();
		} catch (IllegalAccessException e3)
		{
		
		StringWriter out = new StringWriter();
		e3.printStackTrace(new PrintWriter(out));
		String errorString = e3.getMessage();
		}catch (IllegalArgumentException e4)
		{
		
		StringWriter out = new StringWriter();
		e4.printStackTrace(new PrintWriter(out));
		String errorString = e4.getMessage();
		}catch (NoSuchMethodException e5)
		{
		
		StringWriter out = new StringWriter();
		e5.printStackTrace(new PrintWriter(out));
		String errorString = e5.getMessage();
		}catch (InvocationTargetException e6)
		{
		
		StringWriter out = new StringWriter();
		e6.printStackTrace(new PrintWriter(out));
		String errorString = e6.getMessage();
		}
		    
		return false;
    }

    /* Decodes length characters of the packed table starting at offset. */
    private static String decodeString(char key, int length, int offset) {
        char[] chars = new char[length];
        for (int index = 0; index < length; index++) {
            chars[index] = (char) (encodedChars[offset + index] ^ index * decodeKey ^ key);
        }
        return new String(chars);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
