// Stand-in for the IM SDK's kit context (io.rong.imkit.RongContext): the kit's own event bus, the
// registered message and conversation templates, and the user info cache.
package io.rong.imkit;

import android.content.Context;
import android.content.ContextWrapper;

import io.rong.eventbus.EventBus;
import io.rong.imkit.model.ConversationProviderTag;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RongContext extends ContextWrapper {
    private static RongContext instance;

    private final EventBus eventBus = new EventBus();
    private final Map<Class<? extends MessageContent>, IContainerItemProvider.MessageProvider> messageTemplates = new HashMap<>();
    private final Map<String, IContainerItemProvider.ConversationProvider> conversationTemplates = new HashMap<>();
    private final Map<String, UserInfo> userInfoCache = new ConcurrentHashMap<>();
    private final ExecutorService userInfoLoader = Executors.newSingleThreadExecutor();
    private RongIM.UserInfoProvider userInfoProvider;
    private UserInfo currentUserInfo;

    private RongContext(Context base) {
        super(base.getApplicationContext() != null ? base.getApplicationContext() : base);
    }

    /** Creates the context once; later calls keep the existing one. */
    public static void init(Context context) {
        synchronized (RongContext.class) {
            if (instance == null) {
                instance = new RongContext(context);
            }
        }
    }

    public static RongContext getInstance() {
        return instance;
    }

    public EventBus getEventBus() {
        return eventBus;
    }

    public void registerMessageTemplate(IContainerItemProvider.MessageProvider provider) {
        ProviderTag tag = provider.getClass().getAnnotation(ProviderTag.class);
        if (tag == null) {
            throw new IllegalArgumentException("ProviderTag missing on " + provider.getClass().getName());
        }
        messageTemplates.put(tag.messageContent(), provider);
    }

    /** The template for a content class or its nearest registered superclass; null if none. */
    public IContainerItemProvider.MessageProvider getMessageTemplate(Class<?> contentClass) {
        for (Class<?> cls = contentClass; cls != null; cls = cls.getSuperclass()) {
            IContainerItemProvider.MessageProvider provider = messageTemplates.get(cls);
            if (provider != null) {
                return provider;
            }
        }
        return null;
    }

    public void registerConversationTemplate(IContainerItemProvider.ConversationProvider provider) {
        ConversationProviderTag tag = provider.getClass().getAnnotation(ConversationProviderTag.class);
        if (tag == null) {
            throw new IllegalArgumentException("ConversationProviderTag missing on " + provider.getClass().getName());
        }
        conversationTemplates.put(tag.conversationType(), provider);
    }

    public IContainerItemProvider.ConversationProvider getConversationTemplate(String conversationType) {
        return conversationTemplates.get(conversationType);
    }

    void setUserInfoProvider(RongIM.UserInfoProvider provider) {
        userInfoProvider = provider;
    }

    /**
     * The cached user info, or null. On a miss the UserInfoProvider, if one is set, is asked on a
     * worker thread; an answer is cached and posted on the bus.
     */
    public UserInfo getUserInfoFromCache(final String userId) {
        if (userId == null) {
            return null;
        }
        UserInfo info = userInfoCache.get(userId);
        final RongIM.UserInfoProvider provider = userInfoProvider;
        if (info == null && provider != null) {
            userInfoLoader.execute(() -> {
                UserInfo loaded = provider.getUserInfo(userId);
                if (loaded != null) {
                    refreshUserInfoCache(loaded);
                }
            });
        }
        return info;
    }

    void refreshUserInfoCache(UserInfo userInfo) {
        if (userInfo != null && userInfo.getUserId() != null) {
            userInfoCache.put(userInfo.getUserId(), userInfo);
            eventBus.post(userInfo);
        }
    }

    UserInfo getCurrentUserInfo() {
        return currentUserInfo;
    }

    void setCurrentUserInfo(UserInfo userInfo) {
        currentUserInfo = userInfo;
        refreshUserInfoCache(userInfo);
    }
}
