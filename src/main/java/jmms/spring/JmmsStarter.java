/*
 * Starts the jmms Engine once the Spring web context is ready and mirrors Spring MVC's handler
 * mappings into Leap routes. onApplicationEvent calls start, which checks jmms.enabled and binds
 * the Leap AppContext to the current thread. It then reads each RequestMappingHandlerMapping's
 * internal registry by reflection into SpringHandlerMappings.allMappings, turns those entries into
 * non-executable Leap routes that carry security flags, and starts the engine with this object as
 * an internal listener. getPrintRoutes appends the non-API Spring mappings to a routes listing.
 */
package jmms.spring;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;

import jmms.engine.Engine;
import jmms.engine.InternalListener;

import leap.core.AppContext;
import leap.core.BeanFactory;
import leap.core.security.annotation.AllowAnonymous;
import leap.core.security.annotation.AllowClientOnly;
import leap.core.security.annotation.Permissions;
import leap.core.web.path.PathTemplateFactory;
import leap.lang.Arrays2;
import leap.lang.Exceptions;
import leap.lang.convert.Converts;
import leap.lang.logging.Log;
import leap.lang.logging.LogFactory;
import leap.lang.reflect.Reflection;
import leap.spring.boot.Global;
import leap.web.App;
import leap.web.Request;
import leap.web.Response;
import leap.web.action.AbstractAction;
import leap.web.action.ActionContext;
import leap.web.route.DefaultRoutesPrinter;
import leap.web.route.Route;
import leap.web.route.RouteBuilder;
import leap.web.route.RouteManager;
import leap.web.route.Routes;

import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationListener;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.mvc.method.RequestMappingInfo;
import org.springframework.web.servlet.mvc.method.annotation.RequestMappingHandlerMapping;

public class JmmsStarter implements InternalListener, ApplicationListener<ApplicationReadyEvent> {
	
	private static final Log log = LogFactory.get(JmmsStarter.class);
	
	/**
	 * Static, so it is shared by all instances; it is set only after engine.start returns without
	 * throwing.
	 */
	private static boolean started;
	
	public static boolean isStarted() {
		return started;
	}
	
	@Override
	public void onApplicationEvent(ApplicationReadyEvent event) {
		// Events from a context that is not a web context are ignored, since start needs a
		// WebApplicationContext.
		if(event.getApplicationContext() instanceof WebApplicationContext) {
			start((WebApplicationContext)event.getApplicationContext());
		}
	}

	/**
	 * begin {@link Engine} after spring context prepared.
	 */
	public void start(WebApplicationContext webApplicationContext) {
		start(webApplicationContext, Global.leap);
	}

	public void start(WebApplicationContext webApplicationContext, Global.LeapContext leap) {
		// A missing property counts as enabled; a value of "false" returns here before any Leap
		// state is touched.
		boolean enabled = Converts.toBoolean(webApplicationContext.getEnvironment().getProperty("jmms.enabled"), true);
		if(!enabled) {
			log.info("jmms disabled by 'jmms.enabled' property");
			return;
		}
		
		AppContext context = leap.context();
		BeanFactory factory = leap.factory();

		if(null == context){
			log.error("Leap context not found, can not start jmms, is spring boot running at web environment?");
			return;
		}

		try{
			// The context stays bound for the whole start so that Leap code called below can find
			// it, and the finally block unbinds it on every exit, including the early return.
			AppContext.setCurrent(context);

			Engine engine = factory.getBean(Engine.class);
			// Makes start idempotent, for example when a second ready event arrives for the same
			// Leap context.
			if(engine.isStarted()){
				log.info("Engine already started, skip");
				return;
			}

			// A failure while resolving mappings is logged and startup continues with whatever
			// mappings were collected before it.
			try {
				resolveSpringMappings(factory);
			}catch (RuntimeException e) {
				log.error("Resolve spring mapping info error", e);
			}
			// Must follow resolveSpringMappings, because addSpringRoutes builds routes from
			// allMappings.
			addSpringRoutes(App.get(context.getServletContext()));
			
			engine.addInternalListener(this);
			engine.start();
			started = true;
		}catch(Throwable e) {
			// Wraps checked exceptions as unchecked, so a failure to start propagates to the
			// caller of start.
			throw Exceptions.uncheck(e);
		}finally{
			AppContext.removeCurrent();
		}
	}
	
	public String getPrintRoutes(String routes) {
		// When there are no non-API mappings, the listing comes back unchanged.
		Map<RequestMappingInfo, Object> nonApiMappings = SpringHandlerMappings.getNonApiMappings();
		if (! nonApiMappings.isEmpty()) {
			routes += "\n" + getNonApiRoutes(Global.factory(), nonApiMappings);
		}
		return routes;
	}

	/**
	 * resolve spring's mappings info by reflection.
	 */
	@SuppressWarnings("unchecked")
	protected void resolveSpringMappings(BeanFactory factory) {
		
		ApplicationContext springContext = Global.context;
		
		Map<String, RequestMappingHandlerMapping> mappings = springContext.getBeansOfType(RequestMappingHandlerMapping.class);
		if(null == mappings || mappings.isEmpty()) {
			log.error("Spring mapping bean(s) not found, can't resolve spring's handler mappings");
			return;
		}
		
		// Checking Spring's own class first means a Spring layout without this field is reported
		// once, rather than once per mapping bean.
		if(null == Reflection.findField(RequestMappingHandlerMapping.class, "mappingRegistry")) {
			log.error("Can't find 'mappingRegistry' field at '"+RequestMappingHandlerMapping.class+"'");
			return;
		}
		
		for(RequestMappingHandlerMapping mapping : mappings.values()) {
			
			Field field = Reflection.findField(mapping.getClass(), "mappingRegistry");
			if(null == field) {
				log.info("Can't find 'mappingRegistry' field at '"+mapping.getClass()+"'");
				continue;
			}
			
			Object registry;
			try {
				field.setAccessible(true);
				registry = field.get(mapping);
			}catch(Exception e) {
				log.warn("Can't read 'mappingRegistry' field at '"+mapping.getClass()+"'", e);
				continue;
			}
			if(null == registry) {
				continue;
			}
			
			// The inner registry map is keyed by RequestMappingInfo, which is the key type this
			// method casts it to below.
			field = Reflection.findField(registry.getClass(), "registry");
			if(null == field) {
				log.error("Can't find 'registry' field at '"+registry.getClass()+"'");
				continue;
			}
			
			Object mappingMap;
			try {
				field.setAccessible(true);
				mappingMap = field.get(registry);
			}catch(Exception e) {
				log.error("Can't read 'registry' field at '"+registry+"'", e);
				continue;
			}

			// LinkedHashMap keeps the registry's iteration order, which then decides the order in
			// which routes are added.
			Map<RequestMappingInfo, Object> handlers = new LinkedHashMap<>();
			
			((Map<RequestMappingInfo,Object>)mappingMap).forEach((info,v)-> {
				
				// The registration type is matched by class name because it is not accessible from
				// here.
				if(v.getClass().getName().equals("org.springframework.web.servlet.handler.AbstractHandlerMethodMapping$MappingRegistration")) {
					
					Field handlerMethodField = Reflection.findField(v.getClass(),"handlerMethod");
					if(null != handlerMethodField) {
						try {
							handlerMethodField.setAccessible(true);
							HandlerMethod handlerMethod = (HandlerMethod)handlerMethodField.get(v);
							handlers.put(info, handlerMethod);
							// This return leaves only the lambda, skipping the string fallback for
							// this entry.
							return;
						}catch (Exception ex) {
							log.error("Can't read 'handlerMethod' field at '"+v+"'", ex);
						}
					}else {
						log.error("Can't find 'handlerMethod' field at '"+v.getClass()+"'");
					}
				}
				
				// Any other value, or a registration whose handler could not be read, is stored as
				// a descriptive string, so the mapping still yields a route.
				handlers.put(info, "spring:" + v.getClass().getSimpleName());
			});
			
			// Later mapping beans overwrite earlier entries that have an equal RequestMappingInfo
			// key.
			SpringHandlerMappings.allMappings.putAll(handlers);
		}
	}

	protected void addSpringRoutes(App app) {
		PathTemplateFactory ptf = app.factory().getBean(PathTemplateFactory.class);
		// Each call replaces any previous SpringRoutes wrapper around the app's routes.
		SpringHandlerMappings.springRoutes = new SpringHandlerMappings.SpringRoutes(app.routes());

		SpringHandlerMappings.allMappings.forEach((info,handler)-> {
			SpringHandlerMappings.springRoutes.add(info, mappingToRoute(ptf, info, handler));
		});
	}

	protected String getNonApiRoutes(BeanFactory factory, Map<RequestMappingInfo, Object> mappings) {
		Routes routes = factory.getBean(RouteManager.class).createRoutes();
		PathTemplateFactory ptf = factory.getBean(PathTemplateFactory.class);
		
		mappings.forEach((info, handler)-> {
			routes.add(mappingToRoute(ptf, info, handler));
		});

		DefaultRoutesPrinter printer = new DefaultRoutesPrinter();
		printer.setPrintView(false);

		// The header counts every mapping added, for example "3 non-api routes ..." for three
		// mappings.
		return routes.size() + " non-api routes (not at swagger.json) : \n\n" + printer.print(routes);
	}
	
	protected Route mappingToRoute(PathTemplateFactory ptf, RequestMappingInfo info, Object handler) {
		// Only one pattern and one HTTP method are taken from each mapping; a mapping with no
		// method condition becomes a route for "*".
		String path = info.getPatternsCondition().getPatterns().iterator().next();
		String method = info.getMethodsCondition().getMethods().isEmpty() ? "*" : info.getMethodsCondition().getMethods().iterator().next().name();
		
		RouteBuilder route = new RouteBuilder(method, ptf.createPathTemplate(path));
		String desc = handler.toString();
		
		if(handler instanceof HandlerMethod) {
			HandlerMethod hm = (HandlerMethod)handler;
			
			desc = LeapOperationSupport.getHandlerDescription(hm);
			// Security starts disabled for handler methods and is turned back on only when an
			// annotation applies, while string handlers keep the builder's default.
			route.setSecurityDisabled(true);
			
			if(isAllowAnonymous(hm)) {
				route.setAllowAnonymous(true);
				route.setSecurityDisabled(false);
			}
			if(isAllowClientOnly(hm)) {
				route.setAllowClientOnly(true);
				route.setSecurityDisabled(false);
			}
			
			String[] perms = getPermissions(hm);
			if(!Arrays2.isEmpty(perms)) {
				route.setPermissions(perms);
				route.setSecurityDisabled(false);
			}
		}

		// The action only carries the description used when routes are printed; the route is
		// marked non-executable.
		route.setAction(new DescAction(desc));
		route.setEnabled(true);
		route.setExecutable(false);

		return route.build();
	}
	
	/**
	 * Follows the same rules as the mapping-side check, but reads the bean type from the
	 * HandlerMethod instead of the application context.
	 */
	protected boolean isAllowAnonymous(HandlerMethod hm) {
		Class<?> handler = hm.getBeanType();
		Method method = hm.getMethod();
		
		AllowAnonymous a = method.getAnnotation(AllowAnonymous.class);
		if(null != a) {
			return a.value();
		}
		
		a = null != handler ? handler.getAnnotation(AllowAnonymous.class) : null;
		
		if(null != a) {
			return a.value();
		}
		
		return false;
	}

	protected boolean isAllowClientOnly(HandlerMethod hm) {
		Class<?> handler = hm.getBeanType();
		Method method = hm.getMethod();

		AllowClientOnly a = method.getAnnotation(AllowClientOnly.class);
		if(null != a) {
			return a.value();
		}

		a = null != handler ? handler.getAnnotation(AllowClientOnly.class) : null;

		if(null != a) {
			return a.value();
		}

		return false;
	}

	protected String[] getPermissions(HandlerMethod hm) {
		Class<?> handler = hm.getBeanType();
		Method method = hm.getMethod();

		Permissions a = method.getAnnotation(Permissions.class);
		if(null != a) {
			return a.value();
		}

		a = null != handler ? handler.getAnnotation(Permissions.class) : null;

		if(null != a) {
			return a.value();
		}
		return null;
	}
	
	protected static final class DescAction extends AbstractAction {
		
		private final String desc;
		
		public DescAction(String desc) {
			this.desc = desc;
		}

		@Override
		protected Object doExecute(ActionContext context, Object[] args, Request req, Response resp) throws Throwable {
			// Throws on every call, since the action exists only to carry the description.
			throw new IllegalStateException("Can't execute");
		}
		
		@Override
		public String toString() {
			return desc;
		}
	}
}
