/*
 * Wraps each method annotated with StatisticsLog in around advice. It finds the target's
 * reflective Method, runs the call, and in a finally block writes the elapsed milliseconds to a
 * dedicated costTime logger when the annotation's type is costTime. Arrays of public methods are
 * cached per target class in a shared concurrent map, so reflection runs once per class.
 */
package cn.com.lannotro.commons.statistics;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.reflect.MethodSignature;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Aspect
public class StatisticsAspect {

    private static final Logger logger = LoggerFactory.getLogger(StatisticsAspect.class);
    
	private static final Logger costTimeLogger = LoggerFactory.getLogger("cn.com.lannotro.commons.statistics.costTime");

	/**
	 * Keyed by the target's runtime class. Two threads may both fill a missing entry, and each
	 * stores the same getMethods result.
	 */
	private static Map<Class<?>, Method[]> methods = new ConcurrentHashMap<Class<?>, Method[]>();

	/**
	 * All methods annotated with @StatisticsLog
	 */
	@Pointcut("@annotation(cn.com.lannotro.commons.statistics.StatisticsLog)")
	public void doAroundPointcut() {
	}

	@Around("doAroundPointcut()")
	public Object doAround(ProceedingJoinPoint pjp) throws Throwable {
		// Matched by name and parameter types, so overloads resolve to the advised method.
		Method method = getMethod(pjp);
		StatisticsLog log = method.getAnnotation(StatisticsLog.class);
		Object[] args = pjp.getArgs();
		long startTime = System.currentTimeMillis();
		Object retVal;
		try {
			// A null argument array calls proceed() with the original arguments; otherwise the
			// same arguments are passed on explicitly.
			if (args == null) {
				retVal = pjp.proceed();
			} else {
				retVal = pjp.proceed(args);
			}
		} catch (Exception e) {
            throw e;
		} finally {
			// Runs on both normal return and exception, so failed calls are timed as well.
			if (log != null) {
				StatisticsType type = log.type();
				if (type == StatisticsType.costTime) {
					long endTime = System.currentTimeMillis();
                    // Tab-separated. For example, a name of load taking 42 ms logs load, cost, 42
                    // and millisecond.
                    costTimeLogger.info(log.name()+"\tcost\t"+(endTime - startTime)+"\tmillisecond");
				}
			} else {
				System.out.println(method.getName()+" can't config StatisticsLog");
			}
		}

		return retVal;
	}

	/**
	 * Returns null when no public method has the signature's name and parameter types.
	 */
	private Method getMethod(ProceedingJoinPoint pjp) {
		Method method = null;
		Class<?> c = pjp.getTarget().getClass();
		Method[] ms = methods.get(c);
		if (ms == null) {
			ms = c.getMethods();
			methods.put(c, ms);
		}
		for (Method m : ms) {
			if (m.getName().equals(pjp.getSignature().getName())
					&& Arrays.equals(m.getParameterTypes(), ((MethodSignature) pjp.getSignature()).getParameterTypes())) {
				method = m;
				break;
			}
		}

		return method;
	}

}
