// The player database: the natives of com.selnozo.falldown.nativehelper.Player that the Java code
// calls. One database is open at a time, the one at the path last given to openOrCreateDatabase
// (the app's save.fd3d); every change is written to that file at once.
//
// The save file is plain text, one "key value" line each, in this order:
//   coins <coins>
//   max_score <best score>
//   doubler <1 once the coins doubler is bought, else 0>
//   unlocker <1 once the coins unlocker is bought, else 0>
//   refill <Unix time (seconds) at which coins can be put in the game again, 0 = none pending>
//   upgrades <19 levels, 0 to 4, in the order of Player.UpgradeType>
//   products <number of bought products> <product id>...
// Ads are on as long as no product is bought. A file that is missing, has another key, a missing
// number or a level outside 0..4 can't be read.

#include <jni.h>

#include <ctime>
#include <fstream>
#include <string>
#include <vector>

namespace {

const int UPGRADE_COUNT = 19;
const int MAX_LEVEL = 4;
const int BALL_SCALE = 2;

// Price of each upgrade's next level (columns: to level 1, 2, 3, 4), by Player.UpgradeType.
const int PRICES[UPGRADE_COUNT][MAX_LEVEL] = {
    {  1000,  4000, 12000, 30000 }, // SPLIT_ON_IMPACT
    {  1000,  4000, 12000, 30000 }, // GHOST_ON_IMPACT
    {   500,  2000,  6000, 15000 }, // BALL_SCALE
    {   500,  2000,  6000, 15000 }, // BALL_ELASTICITY
    {   500,  2000,  6000, 15000 }, // BALL_MAX_SPEED
    {   500,  2000,  6000, 15000 }, // BALL_GRAVITY_MULTIPLIER
    {   800,  3000,  9000, 25000 }, // BONUS_GHOST
    {   800,  3000,  9000, 25000 }, // BONUS_MULTIBALL
    {   800,  3000,  9000, 25000 }, // BONUS_SLOW
    {   800,  3000,  9000, 25000 }, // BONUS_MAGNET
    {  1500,  5000, 15000, 40000 }, // POWER_UP
    {   600,  2500,  8000, 20000 }, // GEMS
    {   600,  2500,  8000, 20000 }, // BONUSES_FRENQUENCY
    {   600,  2500,  8000, 20000 }, // HOLE_SIZE
    {   300,  1200,  4000, 10000 }, // WORLD_SNOW
    {   300,  1200,  4000, 10000 }, // WORLD_WATER
    {   300,  1200,  4000, 10000 }, // WORLD_DARKNESS
    {   300,  1200,  4000, 10000 }, // WORLD_DRUNK
    {  2000,  8000, 25000, 60000 }, // COINS
};

struct Save {
    int coins = 0;
    int maxScore = 0;
    int doubler = 0;
    int unlocker = 0;
    long long refill = 0;
    int levels[UPGRADE_COUNT] = {};
    std::vector<std::string> products;
};

Save sSave;
std::string sPath;
bool sOpen = false;

bool expectKey(std::istream &in, const char *key) {
    std::string word;
    return (in >> word) && word == key;
}

bool readSave(const std::string &path, Save &save) {
    std::ifstream in(path);
    int count = 0;
    if (!(expectKey(in, "coins") && in >> save.coins
            && expectKey(in, "max_score") && in >> save.maxScore
            && expectKey(in, "doubler") && in >> save.doubler
            && expectKey(in, "unlocker") && in >> save.unlocker
            && expectKey(in, "refill") && in >> save.refill
            && expectKey(in, "upgrades"))) {
        return false;
    }
    for (int &level : save.levels) {
        if (!(in >> level) || level < 0 || level > MAX_LEVEL) {
            return false;
        }
    }
    if (!(expectKey(in, "products") && in >> count)) {
        return false;
    }
    std::string product;
    for (int i = 0; i < count; i++) {
        if (!(in >> product)) {
            return false;
        }
        save.products.push_back(product);
    }
    return true;
}

void writeSave() {
    std::ofstream out(sPath, std::ios::trunc);
    out << "coins " << sSave.coins << "\nmax_score " << sSave.maxScore
        << "\ndoubler " << sSave.doubler << "\nunlocker " << sSave.unlocker
        << "\nrefill " << sSave.refill << "\nupgrades";
    for (int level : sSave.levels) {
        out << ' ' << level;
    }
    out << "\nproducts " << sSave.products.size();
    for (const std::string &product : sSave.products) {
        out << ' ' << product;
    }
    out << '\n';
}

// 0 once the upgrade is at level 4 (there is no next level).
int nextPrice(int index) {
    int level = sSave.levels[index];
    return level < MAX_LEVEL ? PRICES[index][level] : 0;
}

bool canBuy(int index) {
    return sSave.levels[index] < MAX_LEVEL && sSave.coins >= nextPrice(index);
}

} // namespace

#define PLAYER_NATIVE(type, name) \
    extern "C" JNIEXPORT type JNICALL Java_com_selnozo_falldown_nativehelper_Player_##name

// hasLocalDatabase: reads the file (1, or 0 when it can't be read: no database is open then);
// otherwise creates a new player there (2).
PLAYER_NATIVE(jint, openOrCreateDatabase)(JNIEnv *env, jclass, jstring path, jboolean hasLocalDatabase) {
    const char *chars = env->GetStringUTFChars(path, nullptr);
    sPath = chars;
    env->ReleaseStringUTFChars(path, chars);

    Save save;
    if (hasLocalDatabase) {
        sOpen = readSave(sPath, save);
        sSave = sOpen ? save : Save();
        return sOpen ? 1 : 0;
    }
    sSave = save;
    sOpen = true;
    writeSave();
    return 2;
}

PLAYER_NATIVE(jboolean, hasDatabase)(JNIEnv *, jclass) {
    return sOpen;
}

PLAYER_NATIVE(jint, getCoins)(JNIEnv *, jclass) {
    return sSave.coins;
}

PLAYER_NATIVE(jint, getMaxScore)(JNIEnv *, jclass) {
    return sSave.maxScore;
}

PLAYER_NATIVE(void, buyProduct)(JNIEnv *env, jclass, jstring productIdentifier, jint coinsAmount) {
    const char *chars = env->GetStringUTFChars(productIdentifier, nullptr);
    sSave.products.push_back(chars);
    env->ReleaseStringUTFChars(productIdentifier, chars);
    sSave.coins += coinsAmount;
    writeSave();
}

PLAYER_NATIVE(void, buyCoinsDoubler)(JNIEnv *, jclass) {
    sSave.doubler = 1;
    writeSave();
}

PLAYER_NATIVE(void, buyCoinsUnlocker)(JNIEnv *, jclass) {
    sSave.unlocker = 1;
    writeSave();
}

PLAYER_NATIVE(jboolean, adsEnabled)(JNIEnv *, jclass) {
    return sSave.products.empty();
}

PLAYER_NATIVE(jboolean, canPutCoinsInGame)(JNIEnv *, jclass) {
    return sSave.unlocker || std::time(nullptr) >= sSave.refill;
}

// Whole seconds until the refill time, counted from the current whole second (so rounded up);
// 0 once it has passed.
PLAYER_NATIVE(jint, getTimeBeforeNextCoinsRefill)(JNIEnv *, jclass) {
    long long left = sSave.refill - std::time(nullptr);
    return left > 0 ? (jint) left : 0;
}

PLAYER_NATIVE(jboolean, buyNextUpgrade)(JNIEnv *, jclass, jint upgradeIndex) {
    if (!canBuy(upgradeIndex)) {
        return false;
    }
    sSave.coins -= nextPrice(upgradeIndex);
    sSave.levels[upgradeIndex]++;
    writeSave();
    return true;
}

PLAYER_NATIVE(jint, getUpgradePrice)(JNIEnv *, jclass, jint upgradeIndex) {
    return nextPrice(upgradeIndex);
}

PLAYER_NATIVE(jint, getUpgradeLevel)(JNIEnv *, jclass, jint upgradeIndex) {
    return sSave.levels[upgradeIndex];
}

// BALL_SCALE: the ball's scale, 1.0 less 0.1 a level; the others (POWER_UP: its charges): the level.
PLAYER_NATIVE(jfloat, getUpgradeValue)(JNIEnv *, jclass, jint upgradeIndex) {
    int level = sSave.levels[upgradeIndex];
    return upgradeIndex == BALL_SCALE ? 1.0f - 0.1f * level : (jfloat) level;
}

PLAYER_NATIVE(jint, getNumberOfAvailableUpgrades)(JNIEnv *, jclass) {
    int count = 0;
    for (int i = 0; i < UPGRADE_COUNT; i++) {
        count += canBuy(i);
    }
    return count;
}
