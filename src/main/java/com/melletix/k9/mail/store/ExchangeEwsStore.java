/*
 * Connects the app's mail store and folder model to an Exchange Web Services mailbox. It parses
 * the account's store URI into settings and builds a fresh ExchangeService from them for each
 * operation. Server folders, items and recipients are mapped onto the app's Folder and Message
 * types. Folders are listed and looked up through a per-store cache keyed by display name, and
 * each folder keeps an index of the items found by its last count call, which its getMessages and
 * fetch read. Many server calls share one handling for failures whose message contains 401: an
 * auth-error broadcast and, when the device allows it, removal of the account.
 */
package com.melletix.k9.mail.store;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.selnotro.atwork.infrastructure.shared.EmailSettingInfo;
import com.selnotro.atwork.infrastructure.utils.Logger;
import com.selnotro.atwork.infrastructure.utils.NetworkUtil;
import com.selnotro.atwork.infrastructure.utils.DeviceUtils;
import com.melletix.k9.Account;
import com.melletix.k9.K9;
import com.melletix.k9.Preferences;
import com.melletix.k9.mail.Address;
import com.melletix.k9.mail.AuthType;
import com.melletix.k9.mail.AuthenticationFailedException;
import com.melletix.k9.mail.ConnectionSecurity;
import com.melletix.k9.mail.FetchProfile;
import com.melletix.k9.mail.Flag;
import com.melletix.k9.mail.Folder;
import com.melletix.k9.mail.Message;
import com.melletix.k9.mail.MessagingException;
import com.melletix.k9.mail.ServerSettings;
import com.melletix.k9.mail.StoreUris;
import com.melletix.k9.mail.internet.EncoderUtil;
import com.melletix.k9.mail.internet.MimeMultipart;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import microsoft.exchange.webservices.data.core.enumeration.misc.ExchangeVersion;
import microsoft.exchange.webservices.data.core.enumeration.property.BasePropertySet;
import microsoft.exchange.webservices.data.core.enumeration.property.BodyType;
import microsoft.exchange.webservices.data.core.enumeration.property.WellKnownFolderName;
import microsoft.exchange.webservices.data.core.enumeration.search.FolderTraversal;
import microsoft.exchange.webservices.data.core.enumeration.service.ConflictResolutionMode;
import microsoft.exchange.webservices.data.core.enumeration.service.DeleteMode;
import microsoft.exchange.webservices.data.core.enumeration.service.SendCancellationsMode;
import microsoft.exchange.webservices.data.core.enumeration.service.calendar.AffectedTaskOccurrence;
import microsoft.exchange.webservices.data.core.exception.service.local.ServiceLocalException;
import microsoft.exchange.webservices.data.core.exception.service.remote.ServiceRequestException;
import microsoft.exchange.webservices.data.core.ExchangeService;
import microsoft.exchange.webservices.data.core.PropertySet;
import microsoft.exchange.webservices.data.misc.NameResolution;
import microsoft.exchange.webservices.data.misc.NameResolutionCollection;
import microsoft.exchange.webservices.data.property.a.ai;
import microsoft.exchange.webservices.data.property.a.aj;
import microsoft.exchange.webservices.data.property.a.am;
import microsoft.exchange.webservices.data.property.a.ar;
import microsoft.exchange.webservices.data.property.a.as;
import microsoft.exchange.webservices.data.property.a.u;

import org.apache.james.mime4j.io.EOLConvertingInputStream;
import org.joda.time.DateTime;

/**
 * Mail store that talks to the server through the EWS client library. Folders are cached by
 * display name. messageById and uidByIndex belong to each folder: a folder's count call clears
 * and refills its own index, which that folder's getMessages and fetch depend on.
 */
public class ExchangeEwsStore extends StoreUris {

	/**
	 * Filled from the account's store URI in the constructor; createExchangeService reads
	 * username, password and host from here on every call and returns null while this is null.
	 */
	private ExchangeEwsStoreSettings storeSettings;

	/**
	 * Passed to toArray as a zero-length template, so an empty result list comes back as this same
	 * shared instance and a non-empty one as a new array of the right size.
	 */
	private static final Message[] EMPTY_MESSAGE_ARRAY = {};

	/**
	 * The HashMap compares names exactly, while findFolderId matches server names ignoring case.
	 * So getFolder("inbox") and getFolder("Inbox") create two separate folder objects, each with
	 * its own message index.
	 */
	private HashMap<String, ExchangeEwsFolder> folderCache = new HashMap<String, ExchangeEwsFolder>();
	private Folder cachedFolder = null;

	String hostPrefix = "";

	public ExchangeEwsStore(Account account) throws MessagingException {
		super(account);
		try {
			// parseStoreUri reports bad input as IllegalArgumentException; it is rewrapped here so
			// callers of the constructor only have to handle MessagingException.
			storeSettings = parseStoreUri(mAccount.getStoreUri());
		} catch (IllegalArgumentException e) {
			throw new MessagingException("Error while decoding store URI", e);
		}
	}

	 /**
     * Parses an ExchangeEws store uri.
     * The user info of the uri holds username:password:host.
     */
    public static ExchangeEwsStoreSettings parseStoreUri(String storeUri) {
        String username = null;
        String password = null;
        URI uri;
        String path = "";
        try {
            uri = new URI(storeUri);
        } catch (URISyntaxException use) {
            throw new IllegalArgumentException("Invalid WebDavStore URI", use);
        }
        String scheme = uri.getScheme();
        if (uri.getUserInfo() != null) {
            try {
                // The user info is split on every colon and each field is URL-decoded as UTF-8:
                // field 0 is the username, field 1 the password, field 2 the value passed on as
                // host. Example: "bob:secret:srv" gives username bob, password secret, host srv;
                // with only "bob" the password stays null and the host stays the empty string.
                String[] userInfoParts = uri.getUserInfo().split(":");
                username = URLDecoder.decode(userInfoParts[0], "UTF-8");
                String[] params = username.split("\\\\", 2);
                
                if(userInfoParts.length > 1) {
                	password = URLDecoder.decode(userInfoParts[1], "UTF-8");
                	
                }
                if(userInfoParts.length > 2) {
                	path = URLDecoder.decode(userInfoParts[2], "UTF-8");
                }
                
            } catch (UnsupportedEncodingException enc) {
                // This shouldn't happen since the encoding is hardcoded to UTF-8
                throw new IllegalArgumentException("Couldn't urldecode username or password.", enc);
            }
        }

        ConnectionSecurity connectionSecurity;
        int port;
        port = android.R.attr.port;
        connectionSecurity = ConnectionSecurity.NONE;
        // The decoded third field goes in the host position, which createExchangeService later
        // parses as the service URL; type, authentication type and connection security are fixed
        // here whatever the URI contains.
        return new ExchangeEwsStoreSettings("ExchangeEws", path, port, connectionSecurity,
                null, username, password);
    }
    /**
     * Creates a ExchangeEws store URI with the supplied settings.
     *
     * @param server
     *         The {@link ServerSettings} object that holds the server settings.
     *
     * @return A ExchangeEws store URI that holds the same information as the {@code server} parameter.
     *
     * @see StoreUris
     */
    public static String buildStoreUri(ServerSettings server) {
        String userPass = "";
        String username;
        String password;
        String encodedHost;
		try {
    		username = URLEncoder.encode(server.username, "UTF-8");
    		password = (server.password != null) ? URLEncoder.encode(server.password, "UTF-8") : "";
    		encodedHost = URLEncoder.encode(server.host, "UTF-8");
		} catch (UnsupportedEncodingException enc) {
        	throw new IllegalArgumentException("Could not encode username or password", enc);
		}
        // Fields are joined in the order parseStoreUri reads them, username:password:host, each
        // URL-encoded first. A null password becomes an empty field, so the host still sits in
        // third position.
        userPass = username + ":" + password + ":" + encodedHost;
        URI uri;
        try {
            uri = new URI("exchangeEws", userPass, "11.11.11.11", server.port, "",
                    null, null);
        } catch (URISyntaxException use) {
        	throw new IllegalArgumentException("Can't create ExchangeEws URI", use);
        }

        return uri.toString();
    }
    /**
     * Returns the cached folder of that name, creating it with its server folder id on first use.
     */
    @Override
    public Folder getFolder(String name) {
    	ExchangeEwsFolder folder = folderCache.get(name);
        if (folder == null) {
        	// The first use of a name costs a deep server folder search. When nothing matches or
        	// the search fails, the folder is still created and cached with a null folderId, and
        	// later calls reuse that object without searching again.
        	folder = new ExchangeEwsFolder(this, name, findFolderId(name));
			folderCache.put(name, folder);
        }
        return folder;
    }
    
    /**
     * Searches every folder below the message folder root with deep traversal and returns the
     * aGJ() value of the first folder whose display name equals name, ignoring case. Returns null
     * when none matches, no service can be built, or the search throws. With two folders of the
     * same name in different parents, the one the server returns first wins.
     */
    private u findFolderId(String name) {
        ExchangeService service = null;
		try {
			service = createExchangeService();
		} catch (URISyntaxException e1) {
			e1.printStackTrace();
		}
		if(service == null) {
			return null;
		}
        try {
        	microsoft.exchange.webservices.data.c.d view = new microsoft.exchange.webservices.data.c.d(
                    Integer.MAX_VALUE);
        	PropertySet propertySet = new PropertySet(
                    BasePropertySet.IdOnly);

			propertySet.add(microsoft.exchange.webservices.data.core.c.c.f.dlb);
			propertySet.add(microsoft.exchange.webservices.data.core.c.c.f.dnE);
      
            view.a(propertySet);
            view.a(FolderTraversal.Deep);
            microsoft.exchange.webservices.data.c.b results = service.findFolders(WellKnownFolderName.MsgFolderRoot, view);
            for(microsoft.exchange.webservices.data.core.c.a.c folder:results) {
            	if(folder.getDisplayName().equalsIgnoreCase(name)) {
            		return folder.aGJ();
            	}
            }
        	
        } catch (Exception e) {
        	// Only a ServiceRequestException whose message text contains "401" counts as an auth
        	// failure. It is broadcast locally, and if DeviceUtils.canHandleAuthError agrees, the
        	// account is deleted and K9.setServicesEnabled is called. Every other failure falls
        	// through to the null return.
        	if (e instanceof ServiceRequestException) {
    			String msg = e.getLocalizedMessage();
    			if (!TextUtils.isEmpty(msg) && msg.contains("401")) {
    				//mail auth error
    				Intent intent = new Intent("ACTION_ACCOUNT_INCOMING_AUTH_ERROR");
    				intent.putExtra("ACTION_ERROR_ACCOUNT", mAccount);
    				LocalBroadcastManager.getInstance(K9.app).sendBroadcast(intent);
    				if (DeviceUtils.canHandleAuthError(K9.app)) {
    					Preferences.getPreferences(K9.app).deleteAccount(mAccount);
    					K9.setServicesEnabled(K9.appContext);
    				}
    			}
    		}
        }

        return null;
    }

    /**
     * Lists server folders for the app using the same deep search as findFolderId. Returns an
     * empty list when no service can be built. Any failure during the search or the loop, not only
     * an auth error, becomes AuthenticationFailedException.
     */
    @Override
    public List<? extends Folder> getPersonalNamespaces(boolean forceListAll) throws MessagingException {
        LinkedList<Folder> folderList = new LinkedList<Folder>();
        ExchangeService service = null;
		try {
			service = createExchangeService();
		} catch (URISyntaxException e1) {
			e1.printStackTrace();
		}
		if(service == null) {
			return folderList;
		}
        try {
        	microsoft.exchange.webservices.data.c.d view = new microsoft.exchange.webservices.data.c.d(
                    Integer.MAX_VALUE);
        	PropertySet propertySet = new PropertySet(
                    BasePropertySet.IdOnly);

			propertySet.add(microsoft.exchange.webservices.data.core.c.c.f.dlb);
			propertySet.add(microsoft.exchange.webservices.data.core.c.c.f.dnE);
      
            view.a(propertySet);
            view.a(FolderTraversal.Deep);
            microsoft.exchange.webservices.data.c.b results = service.findFolders(WellKnownFolderName.MsgFolderRoot, view);
            // The cache is emptied before the loop, so folder objects handed out earlier, and
            // their message indexes, are no longer returned by getFolder. Only names added below
            // are re-created here; any other name gets a fresh folder on its next getFolder call.
            folderCache.clear();
            for(microsoft.exchange.webservices.data.core.c.a.c f:results) {
            	// Results that are instances of a_2, e or b are left out, whatever their display
            	// name.
            	if(f instanceof microsoft.exchange.webservices.data.core.c.a.a_2) {
            		continue;
            	}
            	if(f instanceof microsoft.exchange.webservices.data.core.c.a.e) {
            		continue;
            	}
            	if(f instanceof microsoft.exchange.webservices.data.core.c.a.b) {
            		continue;
            	}
            	
            	// The fixed names checked below are compared ignoring case and kept out of both
            	// the list and the cache, so a later getFolder call resolves them with its own
            	// search.
            	String displayName = f.getDisplayName();
            	if("Conversation Action Settings".equalsIgnoreCase(displayName)) {
            		continue;
            	}
            	
            	if("Journal".equalsIgnoreCase(displayName)) {
            		continue;
            	}
            	
            	if("Outbox".equalsIgnoreCase(displayName)) {
            		continue;
            	}
            	
            	if("Drafts".equalsIgnoreCase(displayName)) {
            		continue;
            	}
            	
            	if("Inbox".equalsIgnoreCase(displayName)) {
            		continue;
            	}
            	
            	if("Deleted Items".equalsIgnoreCase(displayName)) {
            		continue;
            	}
            	
            	if("Sent Items".equalsIgnoreCase(displayName)) {
            		continue;
            	}
            	
            	if("Junk E-Mail".equalsIgnoreCase(displayName)) {
            		continue;
            	}
            	
            	if("Notes".equalsIgnoreCase(displayName)) {
            		continue;
            	}
            	
            	if("RSS 源".equalsIgnoreCase(displayName)) {
            		continue;
            	}
            	
            	if("冲突".equalsIgnoreCase(displayName)) {
            		continue;
            	}
            	
            	if("同步问题".equalsIgnoreCase(displayName)) {
            		continue;
            	}
            	
            	if("快速步骤设置".equalsIgnoreCase(displayName)) {
            		continue;
            	}
            	
            	if("新闻源".equalsIgnoreCase(displayName)) {
            		continue;
            	}
            	
            	if("服务器故障".equalsIgnoreCase(displayName)) {
            		continue;
            	}
            	
            	if("本地故障".equalsIgnoreCase(displayName)) {
            		continue;
            	}
            	
            	if("收件箱".equalsIgnoreCase(displayName)) {
            		continue;
            	}
            	
            	if("发件箱".equalsIgnoreCase(displayName)) {
            		continue;
            	}
            	
            	// getOrCreateFolder returns null for a name already added in this pass, so when
            	// two server folders share a display name only the first is listed and cached with
            	// its id.
            	addFolder(folderList, displayName, f.aGJ());
            }
        } catch (Exception e) {
			throw new AuthenticationFailedException("auth fail");
        }

        return folderList;
    }

    /**
     * Empty names and names already in the cache add nothing to the list.
     */
    private void addFolder(LinkedList<Folder> folderList, String folderName, u folderId) {
		if (!TextUtils.isEmpty(folderName)) {
			ExchangeEwsFolder folder = getOrCreateFolder(folderName, folderId);
			if (folder != null) {
				folderList.add(folder);
			}
		}
	}
    
    /**
     * Returns a new folder only when the name is not cached yet. For a name that is already cached
     * it returns null rather than the cached folder, which is how addFolder skips duplicates.
     */
    private ExchangeEwsFolder getOrCreateFolder(String folderName, u folderId) {
		if (TextUtils.isEmpty(folderName)) {
			return null;
		}

		ExchangeEwsFolder folder = null;
		if (!folderCache.containsKey(folderName)) {
			folder = new ExchangeEwsFolder(this, folderName, folderId);
			folderCache.put(folderName, folder);
		}

		return folder;
	}

    /**
     * Builds one server item per message and calls aGV() on it once subject, body, attachments and
     * recipients are set. Messages are handled in order, so a failure ends the loop after earlier
     * messages have already had aGV() called. The drafts folder is opened for the duration and
     * closed in finally, even when the network check throws.
     */
    @Override
    public void sendMessages(final Message[] messages) throws MessagingException {
        ExchangeEwsFolder ewsFolder = (ExchangeEwsFolder) getFolder(mAccount.getDraftsFolderName());
        try {
        	// This MessagingException is thrown outside the inner catch blocks, so it reaches the
        	// caller unwrapped, after finally has closed the folder.
        	if(!NetworkUtil.isNetworkAvailable(K9.app)) {
        		throw new MessagingException("network is not available");
        	}
        	
        	ExchangeService service = null;
			try {
				service = createExchangeService();
			} catch (URISyntaxException e1) {
				e1.printStackTrace();
			}
            ewsFolder.open(Folder.OPEN_MODE_RW);
            try {
                for (Message message : messages) {
                    final microsoft.exchange.webservices.data.core.c.b.e item = new microsoft.exchange.webservices.data.core.c.b.e(service);
                    item.setSubject(message.getSubject());
                    com.melletix.k9.mail.Body contentBody = message.getBody();
					// Multipart bodies are copied part by part; a single text body is copied whole.
					if (contentBody != null && contentBody instanceof MimeMultipart) {
						copyBodyToItem(contentBody, item);
					} else if (contentBody instanceof com.melletix.k9.mail.internet.TextBody) {
						// A plain TextBody is sent as BodyType.Text, while text parts inside a
						// multipart go through copyBodyToItem and are sent as BodyType.HTML.
						ar itemBody = new ar();
						itemBody.setText(((com.melletix.k9.mail.internet.TextBody) contentBody).getText());
						itemBody.a(BodyType.Text);
						item.a(itemBody);
					}
					//附件
                    if(message.hasAttachments()) {
                    	for(com.melletix.k9.mail.Part att:com.melletix.k9.mail.internet.MimeUtility.collectAttachments(message)) {
                    		// Only attachments stored locally as LocalAttachmentBodyPart are
                    		// attached; other attachment parts are passed over.
                    		if(att instanceof com.melletix.k9.mail.store.LocalStore.LocalAttachmentBodyPart) {
                    			com.melletix.k9.mail.store.LocalStore.LocalAttachmentBodyPart lattment = (com.melletix.k9.mail.store.LocalStore.LocalAttachmentBodyPart) att;
	                            Uri uri = ((com.melletix.k9.mail.store.LocalStore.LocalAttachmentBody)lattment.getBody()).getContentUri();
	                            if(uri != null) {
	                                // The content URI's first path segment is read as the account
	                                // uuid and the second as the attachment id. A URI with fewer
	                                // than two segments throws IndexOutOfBoundsException, which
	                                // the generic catch below reports as a send failure.
	                                List<String> segmentList = uri.getPathSegments();
	                                String accountId = segmentList.get(0);
	                                String expId = segmentList.get(1);
	                                LocalStore lstore = LocalStore.getLocalInstance(mAccount, K9.app);
	                                String attName = lstore.getAttachmentInfo(expId).name;
	                                // resolveAttachmentFile throws FileNotFoundException when the
	                                // file is missing, so a missing attachment fails the whole
	                                // send through the generic catch rather than being left out.
	                                File file = resolveAttachmentFile(accountId, expId);
	                                if(file.exists()) {
	                                	// The stored attachment name is MIME-decoded first, so a
	                                	// name kept as an encoded word is attached under its
	                                	// decoded text.
	                                	item.aHi().bH(com.melletix.k9.mail.internet.MimeUtility.decode(attName), file.getAbsolutePath());
	                                }
	                            }
                    		}
                    	}
                    }
                    
                    // TO, CC and BCC recipients are copied by bare address only, so display names
                    // are not carried over; a null recipient array for a type is skipped.
                    Address[] toAdds = message.getRecipients(Message.RecipientType.TO);
                    if(toAdds != null) {
                    	for(Address add:toAdds) {
                    		item.aGW().a(new microsoft.exchange.webservices.data.property.a.n(add.getAddress()));
                    	}
                    }
                    
                    Address[] ccAdds = message.getRecipients(Message.RecipientType.CC);
                    if(ccAdds != null) {
                    	for(Address add:ccAdds) {
                    		item.aGY().a(new microsoft.exchange.webservices.data.property.a.n(add.getAddress()));
                    	}
                    }
                    
                    Address[] bccAdds = message.getRecipients(Message.RecipientType.BCC);
                    if(bccAdds != null) {
                    	for(Address add:bccAdds) {
                    		item.aGX().a(new microsoft.exchange.webservices.data.property.a.n(add.getAddress()));
                    	}
                    }
					
                    item.aGV();
                }
            } catch (microsoft.exchange.webservices.data.core.exception.service.local.ServiceLocalException e) {
				throw new MessagingException("The message could not be sent", e);
			} catch (Exception e) {
				// Every other exception, attachment lookup failures included, first goes through
				// the 401 check and is then wrapped with the same message as above, so callers
				// cannot tell the cases apart by message text.
				if (e instanceof ServiceRequestException) {
					String msg = e.getLocalizedMessage();
					if (!TextUtils.isEmpty(msg) && msg.contains("401")) {
						//mail auth error
						Intent intent = new Intent("ACTION_ACCOUNT_INCOMING_AUTH_ERROR");
						intent.putExtra("ACTION_ERROR_ACCOUNT", mAccount);
						LocalBroadcastManager.getInstance(K9.app).sendBroadcast(intent);
						if (DeviceUtils.canHandleAuthError(K9.app)) {
							Preferences.getPreferences(K9.app).deleteAccount(mAccount);
							K9.setServicesEnabled(K9.appContext);
						}
					}
				}
				throw new MessagingException("The message could not be sent", e);
			}
        } finally {
            if (ewsFolder != null) {
                ewsFolder.close();
            }
        }
    }
    
    /**
     * Looks up the account named by accountUuid, which comes from the content URI rather than from
     * mAccount, and uses its storage provider to find the attachment directory. The file name is
     * the attachment id.
     */
    private File resolveAttachmentFile(String accountUuid, String attachmentId) throws FileNotFoundException {
        Preferences prefs = Preferences.getPreferences(K9.app);
        Account account = prefs.getAccount(accountUuid);

        String localStorageProviderId = account.getLocalStorageProviderId();
        StorageManager storageManager = StorageManager.getInstance(K9.app);
        File rootDir = storageManager.getAttachmentDirectory(accountUuid, localStorageProviderId);

        File localFile = new File(rootDir, attachmentId);
        if (!localFile.exists()) {
            throw new FileNotFoundException(localFile.getAbsolutePath());
        }

        return localFile;
    }
    /**
	 * 拷贝内容
	 * 
	 * @param bodyPart
	 * @throws Exception
	 */
	private void copyBodyToItem(com.melletix.k9.mail.Body bodyPart, final microsoft.exchange.webservices.data.core.c.b.e item) throws Exception {

		MimeMultipart multipart = (MimeMultipart) bodyPart;
		if (multipart != null && multipart.getCount() > 0) {
			// Walks the parts in order, depth first: a nested multipart is recursed into before
			// the loop moves on, and each TextBody part found at any depth is passed to item.a as
			// an HTML body, one call per text part. Example: a multipart with a text part and an
			// HTML part makes two item.a calls, the text part first.
			for (int i = 0; i < multipart.getCount(); i++) {
				com.melletix.k9.mail.BodyPart part = multipart.getBodyPart(i);
				if (part != null && part instanceof com.melletix.k9.mail.internet.MimeBodyPart) {
					com.melletix.k9.mail.Body body = ((com.melletix.k9.mail.internet.MimeBodyPart) part).getBody();
					if (body != null && body instanceof MimeMultipart) {
						// After the recursion the part's own body is still a MimeMultipart, so the
						// TextBody check below does not add it a second time.
						copyBodyToItem(body, item);
					}
					ar itemBody = new ar();
					if (body != null && body instanceof com.melletix.k9.mail.internet.TextBody) {
						itemBody.setText(((com.melletix.k9.mail.internet.TextBody) body).getText());
						itemBody.a(BodyType.HTML);
						item.a(itemBody);
					}
				}
			}
		}
	}

    /**
     * Checks the settings with one folder search at the root. An invalid server URL becomes
     * "Invalid server address"; every other failure, network errors included, is reported as
     * AuthenticationFailedException.
     */
    @Override
    public void checkSettings() throws MessagingException {
    	ExchangeService service = null;
		try {
			service = createExchangeService();
			service.findFolders(WellKnownFolderName.Root, new microsoft.exchange.webservices.data.c.d(Integer.MAX_VALUE));
		} catch (URISyntaxException e) {
			throw new MessagingException("Invalid server address", e);
		} catch (Exception e) {
			throw new AuthenticationFailedException("auth fail");
		}
    }


    /**
     * Builds a new ExchangeService on every call, fixed to Exchange2010_SP2, with the stored
     * username and password as credentials and the stored host string used as the service URL as
     * it stands. Returns null when storeSettings is null; a host that is not a valid URI throws
     * URISyntaxException.
     */
    public synchronized ExchangeService createExchangeService() throws URISyntaxException {
    	if(storeSettings == null) {
    		return null;
    	}
    	ExchangeService service = new ExchangeService(ExchangeVersion.Exchange2010_SP2);
		String domain = storeSettings.host;
		String userName = storeSettings.username;
		
		service.setCredentials(new microsoft.exchange.webservices.data.b.b(userName, storeSettings.password));
		service.setUrl(new URI(storeSettings.host));
		
		return service;
    }
    
    /**
     * Returns the appointments in the calendar sync window with their first-class properties
     * loaded in one batch call. Returns null when no service can be built or when a failure comes
     * before the result list exists. A failure after that point returns the list as filled so far,
     * possibly without properties loaded.
     */
    public java.util.List<microsoft.exchange.webservices.data.core.c.b.f> getCalendarItems() throws MessagingException {
        ExchangeService service = null;
		try {
			service = createExchangeService();
		} catch (URISyntaxException e1) {
			e1.printStackTrace();
		}
		
		if(service == null) {
			return null;
		}
		
		java.util.List<microsoft.exchange.webservices.data.core.c.b.f> results = null;
        try {
        	microsoft.exchange.webservices.data.core.c.a.a_2 calendarFolder = microsoft.exchange.webservices.data.core.c.a.a_2.a(service, WellKnownFolderName.Calendar, new PropertySet());

            // Calendar view that starts the sync window before today and spans two years.
            java.util.Calendar startCalendar = java.util.Calendar.getInstance();
            // Example: with the default of 30 days, the view runs from 30 days before now to 700
            // days after now, since the end is -30 + 730 days from today. The -0 terms change
            // nothing.
            startCalendar.add(java.util.Calendar.DATE, -0 - getCalendarSyncDays());
            java.util.Calendar endCalendar = java.util.Calendar.getInstance();
            endCalendar.add(java.util.Calendar.DATE, -0 - getCalendarSyncDays() + 730);

            microsoft.exchange.webservices.data.c.a_2 calendarView = new microsoft.exchange.webservices.data.c.a_2(startCalendar.getTime(), endCalendar.getTime(), Integer.MAX_VALUE);

            // Adding each a_2 to a list of f relies on a_2 being a subtype of f; the list is then
            // passed whole to loadPropertiesForItems.
            microsoft.exchange.webservices.data.c.c<microsoft.exchange.webservices.data.core.c.b.a_2> appointments = calendarFolder.a(calendarView);
            results = new ArrayList<microsoft.exchange.webservices.data.core.c.b.f>();
            for(microsoft.exchange.webservices.data.core.c.b.a_2 item:appointments) {
            	results.add(item);
            }
            
            service.loadPropertiesForItems(results, PropertySet.FirstClassProperties);
            
        }  catch(Exception e) {
            if (e instanceof ServiceRequestException) {
    			String msg = e.getLocalizedMessage();
    			if (!TextUtils.isEmpty(msg) && msg.contains("401")) {
    				//mail auth error
    				Intent intent = new Intent("ACTION_ACCOUNT_INCOMING_AUTH_ERROR");
    				intent.putExtra("ACTION_ERROR_ACCOUNT", mAccount);
    				LocalBroadcastManager.getInstance(K9.app).sendBroadcast(intent);
    				if (DeviceUtils.canHandleAuthError(K9.app)) {
    					Preferences.getPreferences(K9.app).deleteAccount(mAccount);
    					K9.setServicesEnabled(K9.appContext);
    				}
    			}
    		}
            e.printStackTrace();
        }
        
        return results;
    }
    //日程天数
    private int getCalendarSyncDays() {
		// Maps the account's calendar sync option to days: 0 gives 3, 1 gives 7, 2 gives 14 and 4
		// gives 90. Any other value, 3 included, keeps the default of 30.
		int result = 30;
		int syncOption = mAccount.getSyncCalOption();
		switch (syncOption) {
		case 0:
			result = 3;
			break;
		case 1:
			result = 7;
			break;
		case 2:
			result = 14;
			break;
		case 4:
			result = 90;
			break;
		}
		return result;
	}

    /**
     * Resolves a name or partial address on the server into addresses with display names. Returns
     * null when no service can be built or when resolveName itself throws. Errors inside the loop
     * are caught below and leave the array partly filled.
     */
    public Address[] resolveContacts(String term) throws MessagingException {
    	Address[] addresses = null;
    	try {
        	ExchangeService service = createExchangeService();
    		if(service == null) {
    			return null;
    		}
    		NameResolutionCollection results = service.resolveName(term);
    		// The array is sized to the full result count and filled from the front, so results
    		// skipped for a missing mailbox or an empty address leave null entries at the end.
    		// Example: three results where the second has no address give first, third, null.
    		addresses = new Address[results.getCount()];
    		
    		int index = 0;
    		for(NameResolution r:results) {
    			microsoft.exchange.webservices.data.property.a.n contact = r.getMailbox();
    			if(contact == null || TextUtils.isEmpty(contact.getAddress())) {
    				continue;
    			}
    			Address address = new Address(contact.getAddress());
    			address.setPersonal(contact.getName());
    			addresses[index] = address;
    			index++;
    		}
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	
    	return addresses;
	}
    
    /**
     * Folder backed by a display name and a server folder id, which may be null. open and close
     * only toggle local state. Each folder keeps its own message index.
     */
    class ExchangeEwsFolder extends Folder {

        private ExchangeEwsStore store;
        /**
         * Set by open and cleared by close. Only isOpen reads it; server calls in this folder run
         * whether it is set or not.
         */
        private boolean opened = false;
        /**
         * The server-reported total from the last count call, not the number of indexed entries.
         * getMessages computes its index range from it, and close resets it to 0.
         */
        private int messageCount = 0;
        /**
         * Number of unread items among those indexed by the last count call.
         */
        private int unreadCount = 0;
        private boolean skipMessages = false;
        private String mName;
        /**
         * Null when findFolderId found no match. fetchMessageCount uses it only for folders whose
         * name is not one of the account's special folders, and moveMessages uses the destination
         * folder's value as the target.
         */
        private u folderId;

        //缓存消息id的邮件对象映射
        private final Map<String, microsoft.exchange.webservices.data.core.c.b.e> messageById = new HashMap<String, microsoft.exchange.webservices.data.core.c.b.e>();

        //缓存索引到消息id的映射
        private final Map<Integer, String> uidByIndex = new HashMap<Integer, String>();

        /**
         * Creates a new messaging folder.
         */
        protected ExchangeEwsFolder(ExchangeEwsStore store, String name, u folderId) {
            super(store.getAccount());
            this.store = store;
            mName = name;
            this.folderId = folderId;
        }

        protected ExchangeEwsStore getStore() {
            return store;
        }
        
        @Override
        public void open(int mode) throws MessagingException {
            opened = true;
        }
        
        /**
         * Resets the cached counts; the message index is kept.
         */
        @Override
        public void close() {
            messageCount = 0;
            unreadCount = 0;
            opened = false;
        }
        
        @Override
        public boolean isOpen() {
            return opened;
        }

        @Override
        public int getMode() {
            return 0;
        }

        @Override
        public int getMessageCountByFolder(String folderList) throws MessagingException {
            return 0;
        }

        /**
         * Besides counting, this rebuilds this folder's uidByIndex and messageById maps.
         * getMessages(int, int, ...) and fetch read from those maps, so this must run on the same
         * folder first.
         */
        @Override
        public int getMessageCount() throws MessagingException {
        	// open only sets the local flag. The count comes from fetchMessageCount with readCount
        	// true, which returns the server total rather than the number of indexed entries.
        	open(Folder.OPEN_MODE_RW);
            messageCount = fetchMessageCount(true);
            return messageCount;
        }
        
        /**
         * Runs one filtered item search on this folder and rebuilds both index maps from the page
         * returned. readCount picks the return value: true gives the server total, false the
         * unread count among the indexed items. The method is synchronized on the folder, so two
         * count calls on one folder do not interleave their map rebuilds.
         */
        private synchronized int fetchMessageCount(boolean readCount) {
            Log.e("K9", "start get message count");
            ExchangeService service = null;
			try {
				service = createExchangeService();
			} catch (URISyntaxException e1) {
				e1.printStackTrace();
			}
            if(service == null) {
                return 0;
            }
            
            try {
                DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            	// The filter value is the date getSyncWindowDays() days before now, formatted
            	// yyyy-MM-dd in the device's default time zone. With the 14-day fallback, it is
            	// the date two weeks ago.
            	microsoft.exchange.webservices.data.c.a.a_2.e timeFilter = new microsoft.exchange.webservices.data.c.a.a_2.e(microsoft.exchange.webservices.data.core.c.c.g.dnQ, format.format(DateTime.now().minusDays(getSyncWindowDays()).toDate()));
            	microsoft.exchange.webservices.data.c.c<microsoft.exchange.webservices.data.core.c.b.f> items = null;
            	// Special folders are searched by well-known name, all others by their stored
            	// folderId. The page size comes from the previous index size through getPageSize,
            	// so it has to be read here, before the maps are cleared below.
            	if(getWellKnownFolderName() == null) {
            		items = service.findItems(folderId, timeFilter, new microsoft.exchange.webservices.data.c.h(getPageSize()));
            	} else {
            		items = service.findItems(getWellKnownFolderName(), timeFilter, new microsoft.exchange.webservices.data.c.h(getPageSize()));
            	}

    			// The maps are cleared only after the search has succeeded, so a failed search
    			// leaves the previous index in place for getMessages and fetch.
    			messageById.clear();
                uidByIndex.clear();
                int index = 0;
                int unread = 0;
                // Positions run 0, 1, 2 in the order the server returned the items; getMessages
                // reads them back by position.
                for(microsoft.exchange.webservices.data.core.c.b.f item:items) {
                    String messageId = item.aHg().aIW();
                    messageById.put(messageId, (microsoft.exchange.webservices.data.core.c.b.e) item);
                    uidByIndex.put(index, messageId);
                    index++;
                    // An item counts as unread when aHa() is false, the same value fetch stores as
                    // the SEEN flag.
                    if (!messageById.get(messageId).aHa()) {
                        unread++;
                    }
                }
                // getTotalCount is the server's count for the whole filtered result and can exceed
                // the number indexed. Example: 250 matches with a page of 200 index 200 items but
                // report 250.
                messageCount = items.getTotalCount();
                // The unread count is taken from the entries just indexed.
                unreadCount = unread;
            } catch (ServiceRequestException e) {
				String msg = e.getLocalizedMessage();
				if (!TextUtils.isEmpty(msg) && msg.contains("401")) {
					//mail auth error
					Intent intent = new Intent("ACTION_ACCOUNT_INCOMING_AUTH_ERROR");
					intent.putExtra("ACTION_ERROR_ACCOUNT", mAccount);
					LocalBroadcastManager.getInstance(K9.app).sendBroadcast(intent);
					if (DeviceUtils.canHandleAuthError(K9.app)) {
						Preferences.getPreferences(K9.app).deleteAccount(mAccount);
						K9.setServicesEnabled(K9.appContext);
					}
				}
                Log.e("K9", "exception on get message count "+e.getMessage());
            } catch (Exception e1) {
            } finally {
            	// Because this return sits in finally, no exception leaves the method. On any
            	// failure the caller gets the count fields left from the previous call, or 0 after
            	// close.
            	return readCount ? messageCount : unreadCount;
            }
        }
        
        /**
         * The page size is the next step above the number of entries indexed by the previous count
         * call, so the page grows once a page comes back full. Examples: 0 indexed gives 100, 100
         * gives 200, 37 stays at 100, 1600 asks for Integer.MAX_VALUE. The input is this folder's
         * map.
         */
        private int getPageSize() {
        	// Beyond 500 the steps widen: 500 to 799 indexed gives 800, 800 to 999 gives 1000,
        	// 1000 to 1299 gives 1300, and 1300 to 1499 gives 1500.
        	int len = uidByIndex.size();
        	if(len < 100) {
        		return 100;
        	}
        	
        	if(len < 200) {
        		return 200;
        	}
        	
        	if(len < 300) {
        		return 300;
        	}
        	
        	if(len < 400) {
        		return 400;
        	}
        	
        	if(len < 500) {
        		return 500;
        	}
        	
        	if(len < 800) {
        		return 800;
        	}
        	
        	if(len < 1000) {
        		return 1000;
        	}
        	
        	if(len < 1300) {
        		return 1300;
        	}
        	
        	if(len < 1500) {
        		return 1500;
        	}
        	
        	if(len >= 1500) {
        		return Integer.MAX_VALUE;
        	}
        	
        	return 100;
        }
        //同步天数
        private int getSyncWindowDays() {
            // Maps the stored mail sync period label to days, ignoring case. The five known labels
            // give 1, 2, 7, 14 and 30 in the order checked; any other value, null included, gives
            // 14.
            String windoSetting  = EmailSettingInfo.getInstance().getEmailSyncPeriod(K9.app);
        	if("1天内".equalsIgnoreCase(windoSetting)) {
            	return 1;
            }
        	
        	if("2天内".equalsIgnoreCase(windoSetting)) {
            	return 2;
            }
        	
        	if("1周内".equalsIgnoreCase(windoSetting)) {
            	return 7;
            }
        	
        	if("2周内".equalsIgnoreCase(windoSetting)) {
            	return 14;
            }
        	
        	if("1月内".equalsIgnoreCase(windoSetting)) {
            	return 30;
            }
        	
        	return 14;
        }

        /**
         * Like getMessageCount, this rebuilds the index maps, so calling it also changes what
         * getMessages and fetch see.
         */
        @Override
        public int getUnreadMessageCount() throws MessagingException {
        	open(Folder.OPEN_MODE_RW);
        	Log.e("k9", "get unread message count");
            unreadCount = fetchMessageCount(false);
            return unreadCount;
        }

        @Override
        public int getFlaggedMessageCount() throws MessagingException {
            return -1;
        }

        /**
         * Creates a message object for the uid without any server call; its fields stay empty
         * until fetch or fetchPart fills them.
         */
        @Override
        public Message getMessage(String uid) throws MessagingException {
            return new ExchangeEwsMessage(uid, this);
        }
        
        /**
         * Compares this folder's name with the account's configured special folder names, ignoring
         * case, in the order inbox, drafts, outbox, sent, trash, spam. The first match wins, and
         * null means a regular folder that is searched by folderId.
         */
        public WellKnownFolderName getWellKnownFolderName() {
            if (mName.equalsIgnoreCase(mAccount.getInboxFolderName())) {
            	return WellKnownFolderName.Inbox;
            } else if (mName.equalsIgnoreCase(mAccount.getDraftsFolderName())) {
            	return WellKnownFolderName.Drafts;
            } else if (mName.equalsIgnoreCase(mAccount.getOutboxFolderName())) {
            	return WellKnownFolderName.Outbox;
            } else if (mName.equalsIgnoreCase(mAccount.getSentFolderName())) {
            	return WellKnownFolderName.SentItems;
            } else if (mName.equalsIgnoreCase(mAccount.getTrashFolderName())) {
            	return WellKnownFolderName.DeletedItems;
            } else if (mName.equalsIgnoreCase(mAccount.getSpamFolderName())) {
            	return WellKnownFolderName.JunkEmail;
            }
            
            return null;
		}

		@Override
        public Message[] getMessages(int start, int end, Date earliestDate, com.melletix.k9.controller.MessageRetrievalListener listener)
                throws MessagingException {
        	Log.e("TAG", "get messages start = "+start+" and end = "+end);
            ArrayList<Message> result = new ArrayList<Message>();
            try {
            	ExchangeService service = createExchangeService();
				if (service == null) {
					return result.toArray(EMPTY_MESSAGE_ARRAY);
				}
				
				if (skipMessages) {
					return result.toArray(EMPTY_MESSAGE_ARRAY);
				}

				microsoft.exchange.webservices.data.core.c.b.e item = null;

				// lastSeq always works out to messageCount minus start. Example: messageCount 50,
				// start 1 and end 10 give firstSeq 40 and lastSeq 49, ten positions.
				int firstSeq = messageCount - end;
				int lastSeq = firstSeq + (end - start);
				// This MessagingException is caught by the catch at the end of the method like any
				// other error, so an invalid range returns an empty array instead of throwing.
				// Example: end 60 with messageCount 50 gives firstSeq -10.
				if (firstSeq < 0 || lastSeq < 0 || lastSeq < firstSeq) {
					throw new MessagingException(String.format(Locale.US, "Invalid message set %d %d", firstSeq, lastSeq));
				}

				String id = null;
				// uidByIndex holds only the page indexed by the last count call, while
				// messageCount is the server total. A position with no entry yields a null item,
				// and the exception that follows ends the loop, returning the messages built so
				// far.
				for (int i = firstSeq; i <= lastSeq; i++) {
					id = uidByIndex.get(i);

					item = messageById.get(id);

					if (listener != null) {
						listener.messageStarted(item.aHg().aIW(), i, messageCount);
					}
					ExchangeEwsMessage message = new ExchangeEwsMessage(item.aHg().aIW(), this);
					result.add(message);
					if (listener != null) {
						listener.messageFinished(message, i, messageCount);
					}
				}
            } catch (Exception e) {
				if (e instanceof ServiceRequestException) {
					String msg = e.getLocalizedMessage();
					if (!TextUtils.isEmpty(msg) && msg.contains("401")) {
						//mail auth error
						Intent intent = new Intent("ACTION_ACCOUNT_INCOMING_AUTH_ERROR");
						intent.putExtra("ACTION_ERROR_ACCOUNT", mAccount);
						LocalBroadcastManager.getInstance(K9.app).sendBroadcast(intent);
						if (DeviceUtils.canHandleAuthError(K9.app)) {
							Preferences.getPreferences(K9.app).deleteAccount(mAccount);
							K9.setServicesEnabled(K9.appContext);
						}
					}
				}
                e.printStackTrace();
            }
			return result.toArray(EMPTY_MESSAGE_ARRAY);
        }

        @Override
        public Message[] getMessages(com.melletix.k9.controller.MessageRetrievalListener listener) throws MessagingException {
            // Passes a null uid array, which the next method answers with an empty array, so this
            // overload returns no messages.
            return getMessages(null, listener);
        }

        @Override
        public Message[] getMessages(String[] uids, com.melletix.k9.controller.MessageRetrievalListener listener) throws MessagingException {
            ArrayList<Message> result = new ArrayList<Message>();

            // Builds message objects from the uids alone, with no server call and no check that
            // they exist. The listener gets each position and the array length as the total.
            if (uids == null || uids.length == 0) {
                return result.toArray(EMPTY_MESSAGE_ARRAY);
            }

            int i = 0;
            for (String uid : uids) {
                if (listener != null) {
                    listener.messageStarted(uid, i, uids.length);
                }
                ExchangeEwsMessage message = new ExchangeEwsMessage(uid, this);
                result.add(message);
                if (listener != null) {
                    listener.messageFinished(message, i, uids.length);
                }
                i++;
            }
            return result.toArray(EMPTY_MESSAGE_ARRAY);
        }

        /**
         * Fills message objects one at a time from the items cached by the last count call. A
         * message whose uid is not in messageById is skipped after messageStarted, without
         * messageFinished. An error on one message is logged and the loop moves on to the next.
         */
        @Override
        public void fetch(Message[] messageList,
                FetchProfile fp,
                com.melletix.k9.controller.MessageRetrievalListener listener)
        		throws MessagingException {
        	if(messageList == null || messageList.length == 0) {
        		return;
        	}
			Log.e("TAG", "start fetch message ======"+messageList.length);
        	int total = messageList.length;
        	for(int i=0; i<messageList.length; i++) {
                try {
                	// This exception is caught by the catch blocks at the end of the loop body, so
                	// a message of another type is only logged and the remaining messages are
                	// still fetched.
                	if (!(messageList[i] instanceof ExchangeEwsMessage)) {
                        throw new MessagingException("ExchangeEwsStore fetch called with non-ExchangeEwsMessage");
                    }
                	ExchangeEwsMessage ewsMessage = (ExchangeEwsMessage) messageList[i];
                    String uid = ewsMessage.getUid();
                	if(listener != null) {
                		listener.messageStarted(uid, i, total);
                	}
	                microsoft.exchange.webservices.data.core.c.b.e item = messageById.get(uid);
					if (item != null) {
	                	Log.e("k9","fetch ews message "+uid +" time = "+System.currentTimeMillis());
		                // SEEN goes through setFlagInternal, so no server call is made. DRAFT goes
		                // through setFlag, which also calls this folder's setFlags, where DRAFT
		                // matches no branch, so no server call follows either.
		                ewsMessage.setFlagInternal(Flag.SEEN, item.aHa());
		                Log.e("k9", "is read = "+item.aHa());
		                ewsMessage.setFlag(Flag.DRAFT, item.aHj());
		                ewsMessage.setSize(item.getSize());
		                ewsMessage.setUid(item.aHg().aIW());
		                ewsMessage.setInternalDate(item.aHl());
		                
		                if (item.aGZ() != null) {
		                	// From is built from the sender's address and name.
		                	ewsMessage.setFrom(new Address(item.aGZ().getAddress(), item.aGZ().getName()));
		                }
	                	
	                	// Recipients are copied by bare address only, so display names are lost;
	                	// CC and BCC are set only when their lists are non-null.
	                	microsoft.exchange.webservices.data.property.a.o toList = item.aGW();
	                	Address[] addresses = new Address[toList.getCount()];
	                	int index = 0;
	                	Iterator<microsoft.exchange.webservices.data.property.a.n> iterator = toList.iterator();
	                	while (iterator.hasNext()) {
	                		microsoft.exchange.webservices.data.property.a.n contact = iterator.next();
	                		Address add = new Address(contact.getAddress());
	                		addresses[index] = add;
	                		index++;
	                	}
	                	ewsMessage.setRecipients(Message.RecipientType.TO, addresses);
	                	//cc
	                	microsoft.exchange.webservices.data.property.a.o cclist = item.aGY();
	                	if (cclist != null) {
	                		Address[] addressesCC = new Address[cclist.getCount()];
	                		index = 0;
	                		for (microsoft.exchange.webservices.data.property.a.n contact:cclist.getItems()) {
	                			Address add = new Address(contact.getAddress());
	                			addressesCC[index] = add;
	                			index++;
	                		}
	                		ewsMessage.setRecipients(Message.RecipientType.CC, addressesCC);
	                	}
	                	//bcc
	                	microsoft.exchange.webservices.data.property.a.o bcclist = item.aGX();
	                	if (bcclist != null) {
	                		Address[] addressesBCC = new Address[bcclist.getCount()];
	                		index = 0;
	                		Iterator<microsoft.exchange.webservices.data.property.a.n> bccIterator = bcclist.iterator();
	                		while(bccIterator.hasNext()) {
	                			microsoft.exchange.webservices.data.property.a.n contact = bccIterator.next();
	                			Address add = new Address(contact.getAddress());
	                			addressesBCC[index] = add;
	                			index++;
	                		}
		                	ewsMessage.setRecipients(Message.RecipientType.BCC, addressesBCC);
	                	}
	                	
	                	// The iCalendar text is set only when it is non-empty.
	                	String iCalObj = item.aHb();
	                	if(!TextUtils.isEmpty(iCalObj)) {
	                		ewsMessage.setICalendar(iCalObj);
	                	}
	
	                	// Each entry from aHk() is passed to setHeader by name and value, in
	                	// iteration order.
	                	aj fields = item.aHk();
	                	if(fields != null) {
	                		Iterator<ai> fieldIterator = fields.iterator();
	                    	while(fieldIterator.hasNext()) {
	                    		ai field = fieldIterator.next();
	                    		ewsMessage.setHeader(field.getName(), field.getValue());
	                    	}
	                	}
						// A null server subject is replaced by a fixed placeholder, and the
						// subject is stored in encoded-word form through EncoderUtil.
						String subject = item.getSubject() == null ? "无主题" : item.getSubject();
	                	ewsMessage.setSubject(EncoderUtil.encodeEncodedWord(subject, null));
	                	// The filled message goes into MessageCache, where markSeen later finds it
	                	// to update its SEEN flag locally.
	                	com.melletix.k9.cache.MessageCache.getInstance().putMessage(ewsMessage);
	                	if(listener != null) {
	                		listener.messageFinished(ewsMessage, i, total);
	                	}
	
	                	Logger.error("k9","fetch ews message end time = "+System.currentTimeMillis());
					}
                } catch (ServiceLocalException e) {
					e.printStackTrace();
					Log.e("k9", Log.getStackTraceString(e));
				} catch (Exception e) {
					e.printStackTrace();
					Log.e("k9", Log.getStackTraceString(e));					
				}
        	}
        	
        }

        @Override
        public void delete(boolean recursive) throws MessagingException {
            throw new Error("ExchangeEws.delete() not implemeneted");
        }

        /**
         * From a normal folder, messages go to the trash through getFolder and moveMessages, which
         * sends them to the server's Deleted Items. When the trash name is null or this folder is
         * the trash, DELETED is set instead, and setFlags turns that into a hard delete. Example:
         * deleting from the trash folder itself removes the items permanently. An empty array does
         * nothing.
         */
        @Override
        public void delete(Message[] messages, String trashFolderName) throws MessagingException {
            if (messages.length == 0) {
                return;
            }
            // If we have a valid trash folder, move the messages there
            if ((trashFolderName!= null)
                    && (!this.getName().equalsIgnoreCase(trashFolderName))) {
                moveMessages(messages, (ExchangeEwsFolder)this.getStore().getFolder(trashFolderName));
            } else {
                // Otherwise set the deleted flag
                setFlags(messages, new Flag[] {
                    Flag.DELETED
                }, true);
            }
        }

        /**
         * Only SEEN and DELETED reach the server: SEEN sets the read state of every listed uid and
         * DELETED hard-deletes them, while any other flag is ignored. Each flag makes its own pass
         * over all the ids.
         */
        @Override
        public void setFlags(Message[] messages, Flag[] flags, boolean value)
                throws MessagingException {
            String[] ids = new String[messages.length];
            int i = 0;
            for(Message m:messages) {
                ids[i] = m.getUid();
                i++;
            }
            for (Flag flag : flags) {
                if (flag == Flag.SEEN) {

                	markSeen(ids, value);
                } else if (flag == Flag.DELETED) {
                	hardDeleteItems(ids);
                }
            }
        }

        @Override
        public void setFlags(Flag[] flags, boolean value) throws MessagingException {
            Log.e("k9", "Unimplemented method setFlags(Flag[], boolean) breaks markAllMessagesAsRead and EmptyTrash");
        }

        /**
         * Collects the uids; moveToDeleted true sends them to Deleted Items, and false deletes
         * them for good.
         */
        private void moveItems(Message[] messages, String destFolder, boolean moveToDeleted) throws MessagingException {
            String[] ids = new String[messages.length];
            int i = 0;
            for(Message m:messages) {
                ids[i] = m.getUid();
                i++;
            }
            if(moveToDeleted) {
            	this.moveItemsToDeleted(ids);
            } else {
            	this.hardDeleteItems(ids);
            }
        }
        
        private void markSeen(String[] ids, boolean seenFlag) throws MessagingException {
        	try {
            	ExchangeService service = createExchangeService();
				if (service == null) {
					return;
				}
				
				// Ids are handled one by one. An exception on one id ends the loop, leaving later
				// ids unchanged, and is swallowed after the 401 check.
				for (String id : ids) {
                    // The cached copy is updated before the server call, so the local SEEN flag
                    // changes even when the server update fails.
                    if (com.melletix.k9.cache.MessageCache.getInstance().getMessage(id) != null) {
                        com.melletix.k9.cache.MessageCache.getInstance().getMessage(id).setFlagInternal(Flag.SEEN, seenFlag);
                    }
                    
                    // Each item is loaded by id and given the new read state through l. Then
                    // item.b is called with ConflictResolutionMode.AlwaysOverwrite, the mode in
                    // which server-side changes made in the meantime do not block this change.
                    microsoft.exchange.webservices.data.core.c.b.e item = microsoft.exchange.webservices.data.core.c.b.e.a(service, new am(id));
                    if(item != null) {
                    	item.l(seenFlag);
                        item.b(ConflictResolutionMode.AlwaysOverwrite);
                    }
                    
                }
			} catch (Exception e) {
				if (e instanceof ServiceRequestException) {
					String msg = e.getLocalizedMessage();
					if (!TextUtils.isEmpty(msg)) {
						if (msg.contains("401")) {
							// mail auth error
							Intent intent = new Intent("ACTION_ACCOUNT_INCOMING_AUTH_ERROR");
							intent.putExtra("ACTION_ERROR_ACCOUNT", mAccount);
							LocalBroadcastManager.getInstance(K9.app).sendBroadcast(intent);
							if (DeviceUtils.canHandleAuthError(K9.app)) {
								Preferences.getPreferences(K9.app).deleteAccount(mAccount);
								K9.setServicesEnabled(K9.appContext);
							}
						}
					}
				}
				e.printStackTrace();
            }
        }
        
        /**
         * Makes one HardDelete call per id, with no meeting cancellations sent and all task
         * occurrences affected, so no copy is kept in Deleted Items. The first failure stops the
         * loop and is swallowed after the 401 check, so the caller sees no error.
         */
        private void hardDeleteItems(String[] ids) throws MessagingException {
        	try {
            	ExchangeService service = createExchangeService();
				if (service == null) {
					return;
				}
				
				for (String id : ids) {
					service.deleteItem(new am(id), DeleteMode.HardDelete,
							SendCancellationsMode.SendToNone, AffectedTaskOccurrence.AllOccurrences);
                }
			} catch (Exception e) {
				if (e instanceof ServiceRequestException) {
					String msg = e.getLocalizedMessage();
					if (!TextUtils.isEmpty(msg) && msg.contains("401")) {
						//mail auth error
						Intent intent = new Intent("ACTION_ACCOUNT_INCOMING_AUTH_ERROR");
						intent.putExtra("ACTION_ERROR_ACCOUNT", mAccount);
						LocalBroadcastManager.getInstance(K9.app).sendBroadcast(intent);
						if (DeviceUtils.canHandleAuthError(K9.app)) {
							Preferences.getPreferences(K9.app).deleteAccount(mAccount);
							K9.setServicesEnabled(K9.appContext);
						}
					}
				}
				e.printStackTrace();
            }
        }
        
        /**
         * Same loop as hardDeleteItems but with MoveToDeletedItems, so the items stay recoverable
         * in the server's Deleted Items. Failures are never rethrown.
         */
        private void moveItemsToDeleted(String[] ids) {
        	try {
            	ExchangeService service = createExchangeService();
				if (service == null) {
					return;
				}
				
				for (String id : ids) {
					service.deleteItem(new am(id), DeleteMode.MoveToDeletedItems,
							SendCancellationsMode.SendToNone, AffectedTaskOccurrence.AllOccurrences);
				}
			} catch (Exception e) {
				if (e instanceof ServiceRequestException) {
					String msg = e.getLocalizedMessage();
					if (!TextUtils.isEmpty(msg) && msg.contains("401")) {
						//mail auth error
						Intent intent = new Intent("ACTION_ACCOUNT_INCOMING_AUTH_ERROR");
						intent.putExtra("ACTION_ERROR_ACCOUNT", mAccount);
						LocalBroadcastManager.getInstance(K9.app).sendBroadcast(intent);
						if (DeviceUtils.canHandleAuthError(K9.app)) {
							Preferences.getPreferences(K9.app).deleteAccount(mAccount);
							K9.setServicesEnabled(K9.appContext);
						}
					}
				}
				e.printStackTrace();
            }
        }

        @Override
        public Map<String, String> moveMessages(Message[] messages, Folder destFolder)
                throws MessagingException {
            // The trash folder is the server's Deleted Items; any other folder takes the items.
            if (destFolder.getName().equalsIgnoreCase(mAccount.getTrashFolderName())) {
                moveItems(messages, destFolder.getName(), true);
                return null;
            }
            // Items go to the destination's folderId, so the destination has to be an
            // ExchangeEwsFolder. A null service, a folder of another type or a server error all
            // surface as MessagingException naming the destination. Both paths return null, so no
            // new uids are reported.
            List<am> ids = new ArrayList<>();
            for (Message m : messages) {
                ids.add(new am(m.getUid()));
            }
            try {
                createExchangeService().moveItems(ids, ((ExchangeEwsFolder) destFolder).folderId);
            } catch (Exception e) {
                throw new MessagingException("The mail could not be moved to " + destFolder.getName(), e);
            }
            return null;
        }
        
        @Override
        public Map<String, String> appendMessages(Message[] messages) throws MessagingException {
            return null;
        }

        /**
         * Ignores the part argument and downloads the whole item with a single-property set, then
         * parses the returned bytes as a complete MIME message into this message object. Returns
         * without doing anything when no service can be built or the message is not an
         * ExchangeEwsMessage.
         */
        @Override
        public void fetchPart(Message message, com.melletix.k9.mail.Part part,
                com.melletix.k9.controller.MessageRetrievalListener listener)
        throws MessagingException {
        	try {
                ExchangeService service = createExchangeService();
				if (service == null) {
					return;
				}
				if (!(message instanceof ExchangeEwsMessage)) {
                    return;
                }
				ExchangeEwsMessage ewsMessage = (ExchangeEwsMessage) message;
				
                // messageStarted receives the Message-ID header value, while messageFinished
                // receives the message itself; both report position 0 of 1.
                String id = message.getMessageId();
                if(listener != null) {
            		listener.messageStarted(id, 0, 1);
            	}
				
				System.currentTimeMillis();
				microsoft.exchange.webservices.data.core.c.b.e item = microsoft.exchange.webservices.data.core.c.b.e.a(service, 
						new am(message.getUid()), new PropertySet(microsoft.exchange.webservices.data.core.c.c.e.dnN));
				as as = item.aHh();
				System.currentTimeMillis();
				// EOLConvertingInputStream rewrites line endings as CRLF before parsing, so
				// content with bare LF line breaks still parses as MIME.
				ewsMessage.parse(new EOLConvertingInputStream(new ByteArrayInputStream(as.getContent())));
				System.currentTimeMillis();
				if(listener != null) {
					listener.messageFinished(message, 0, 1);
				}
			} catch (Exception e) {
				if (e instanceof ServiceRequestException) {
					String msg = e.getLocalizedMessage();
					if (!TextUtils.isEmpty(msg) && msg.contains("401")) {
						//mail auth error
						Intent intent = new Intent("ACTION_ACCOUNT_INCOMING_AUTH_ERROR");
						intent.putExtra("ACTION_ERROR_ACCOUNT", mAccount);
						LocalBroadcastManager.getInstance(K9.app).sendBroadcast(intent);
						if (DeviceUtils.canHandleAuthError(K9.app)) {
							Preferences.getPreferences(K9.app).deleteAccount(mAccount);
							K9.setServicesEnabled(K9.appContext);
						}
					}
				}
				// Any failure, after the 401 check, becomes a MessagingException whose message is
				// the full stack trace text.
				throw new MessagingException(Log.getStackTraceString(e));
			}
        }

        @Override
        public boolean create(FolderType type) throws MessagingException {
            return true;
        }

        @Override
        public boolean exists() throws MessagingException {
            return true;
        }

        @Override
        public String getUidFromMessageId(Message message) throws MessagingException {
            Log.e("k9", "Unimplemented method getUidFromMessageId in WebDavStore.WebDavFolder could lead to duplicate messages  being uploaded to the Sent folder");
            return null;
        }

        @Override
        public String getName() {
            return mName;
        }

        @Override
        public int getDraftCount(String type)
                throws MessagingException {
            return 0;
        }
    }

	/**
	 * Passes every value straight to ServerSettings and adds nothing of its own.
	 */
	public static class ExchangeEwsStoreSettings extends ServerSettings {
	
	    public ExchangeEwsStoreSettings(String type, String host, int port,
	            ConnectionSecurity connectionSecurity, AuthType authenticationType, String username,
	            String password) {
	        super(type, host, port, connectionSecurity, authenticationType, username, password);
	    }
	}

	public static class ExchangeEwsMessage extends com.melletix.k9.mail.internet.MimeMessage {
		private String mUrl = "";

		/**
		 * Package-private; the folder's getMessage and getMessages create messages with only the
		 * uid and the folder set.
		 */
		ExchangeEwsMessage(String uid, Folder folder) {
			this.mUid = uid;
			this.mFolder = folder;
		}

		/**
		 * Lets fetch copy the item size reported by the server into the message.
		 */
		public void setSize(int size) {
			this.mSize = size;
		}
		
		/**
		 * Delegates unchanged; fetchPart uses it to load the downloaded MIME content into this
		 * object.
		 */
		@Override
		public void parse(InputStream in) throws IOException, MessagingException {
			super.parse(in);
		}

		/**
		 * Deletion goes through the owning folder, so the trash rules of the folder's delete also
		 * apply to a single message.
		 */
		@Override
		public void delete(String trashFolderName) throws MessagingException {
			mFolder.delete(new Message[] { this }, trashFolderName);
		}
		
		@Override
		public void setFlag(Flag flag, boolean set) throws MessagingException {
			super.setFlag(flag, set);
			// Local state is set first, then the folder pushes the flag to the server. For this
			// store only SEEN and DELETED cause a server call, and DELETED hard-deletes the item.
			mFolder.setFlags(new Message[] { this }, new Flag[] { flag }, set);
		}
		
	}
}
