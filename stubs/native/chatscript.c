/* Stand-in for the native ChatScript engine (libChatScript) behind co.calvirio.drivesafe.ChatScriptWrapper.
 *
 * A plain keyword bot. initSystem loads <readablePath>/rules.txt, which the app unzips from
 * assets/ChatScript.zip as ChatScript/rules.txt. The file is UTF-8, one rule a line:
 *
 *     keyword => tag*reply (code)
 *
 * Blank lines and lines starting with '#' are skipped, as are lines without "=>". performChat
 * answers a message with the reply of the first rule whose keyword the message contains
 * (ASCII case ignored); the rule whose keyword is "*" gives the reply when no keyword matches.
 * The answer is everything after "=>", copied as written: the app reads the tag before '*' and
 * the priority code in brackets from it.
 */
#define _POSIX_C_SOURCE 200809L

#include <ctype.h>
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

struct rule {
    char *keyword;
    char *reply;
};

static struct rule *rules;
static size_t rule_count;
static const char *default_reply;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

static void free_rules(void) {
    for (size_t i = 0; i < rule_count; i++) {
        free(rules[i].keyword);
        free(rules[i].reply);
    }
    free(rules);
    rules = NULL;
    rule_count = 0;
    default_reply = NULL;
}

/* Copies s[0..len) without surrounding white space. */
static char *trimmed_copy(const char *s, size_t len) {
    while (len > 0 && isspace((unsigned char) *s)) {
        s++;
        len--;
    }
    while (len > 0 && isspace((unsigned char) s[len - 1])) {
        len--;
    }
    char *copy = malloc(len + 1);
    if (copy != NULL) {
        memcpy(copy, s, len);
        copy[len] = '\0';
    }
    return copy;
}

static int contains_ignore_case(const char *text, const char *keyword) {
    size_t n = strlen(keyword);
    if (n == 0) {
        return 0;
    }
    for (; *text != '\0'; text++) {
        size_t i = 0;
        while (i < n && text[i] != '\0'
               && tolower((unsigned char) text[i]) == tolower((unsigned char) keyword[i])) {
            i++;
        }
        if (i == n) {
            return 1;
        }
    }
    return 0;
}

/* Loads the rules of the file at path. Returns 0, or 1 when the file cannot be read. */
static int load_rules(const char *path) {
    FILE *file = fopen(path, "r");
    if (file == NULL) {
        return 1;
    }
    char *line = NULL;
    size_t capacity = 0;
    size_t allocated = 0;
    while (getline(&line, &capacity, file) != -1) {
        const char *start = line;
        while (isspace((unsigned char) *start)) {
            start++;
        }
        char *arrow = strstr(start, "=>");
        if (*start == '#' || arrow == NULL) {
            continue;
        }
        if (rule_count == allocated) {
            size_t grown = allocated == 0 ? 16 : allocated * 2;
            struct rule *more = realloc(rules, grown * sizeof *rules);
            if (more == NULL) {
                break;
            }
            rules = more;
            allocated = grown;
        }
        struct rule r;
        r.keyword = trimmed_copy(start, (size_t) (arrow - start));
        r.reply = trimmed_copy(arrow + 2, strlen(arrow + 2));
        if (r.keyword == NULL || r.reply == NULL) {
            free(r.keyword);
            free(r.reply);
            break;
        }
        rules[rule_count++] = r;
        if (default_reply == NULL && strcmp(r.keyword, "*") == 0) {
            default_reply = r.reply;
        }
    }
    free(line);
    fclose(file);
    return 0;
}

static const char *reply_to(const char *message) {
    for (size_t i = 0; i < rule_count; i++) {
        if (strcmp(rules[i].keyword, "*") != 0 && contains_ignore_case(message, rules[i].keyword)) {
            return rules[i].reply;
        }
    }
    return default_reply != NULL ? default_reply : "";
}

JNIEXPORT jint JNICALL Java_co_calvirio_drivesafe_ChatScriptWrapper_initSystem(
        JNIEnv *env, jobject self, jint argc, jobjectArray argv,
        jstring unchanged_path, jstring readable_path, jstring writable_path) {
    (void) self; (void) argc; (void) argv; (void) unchanged_path; (void) writable_path;
    if (readable_path == NULL) {
        return 1;
    }
    const char *folder = (*env)->GetStringUTFChars(env, readable_path, NULL);
    if (folder == NULL) {
        return 1;
    }
    size_t size = strlen(folder) + sizeof "/rules.txt";
    char *path = malloc(size);
    int status = 1;
    pthread_mutex_lock(&lock);
    free_rules();
    if (path != NULL) {
        snprintf(path, size, "%s/rules.txt", folder);
        status = load_rules(path);
    }
    pthread_mutex_unlock(&lock);
    free(path);
    (*env)->ReleaseStringUTFChars(env, readable_path, folder);
    return status;
}

JNIEXPORT void JNICALL Java_co_calvirio_drivesafe_ChatScriptWrapper_performChat(
        JNIEnv *env, jobject self, jstring user, jstring bot, jstring message, jstring ip,
        jbyteArray response) {
    (void) self; (void) user; (void) bot; (void) ip;
    if (response == NULL) {
        return;
    }
    jsize capacity = (*env)->GetArrayLength(env, response);
    if (capacity <= 0) {
        return;
    }
    const char *text = message != NULL ? (*env)->GetStringUTFChars(env, message, NULL) : NULL;
    pthread_mutex_lock(&lock);
    const char *reply = reply_to(text != NULL ? text : "");
    jsize length = (jsize) strlen(reply);
    if (length > capacity - 1) {
        length = capacity - 1;
    }
    (*env)->SetByteArrayRegion(env, response, 0, length, (const jbyte *) reply);
    jbyte end = 0;
    (*env)->SetByteArrayRegion(env, response, length, 1, &end);
    pthread_mutex_unlock(&lock);
    if (text != NULL) {
        (*env)->ReleaseStringUTFChars(env, message, text);
    }
}
