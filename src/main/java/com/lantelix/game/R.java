package com.lantelix.game;

public final class R {
    private R() {}
    public static final class color {
        public static int accent_cyan = 2131034137;
        public static int accent_green = 2131034138;
        public static int accent_purple = 2131034141;
        public static int accent_red = 2131034142;
        public static int accent_yellow = 2131034143;
        public static int bg_card = 2131034150;
        public static int bg_card_highlight = 2131034151;
        public static int bg_dark = 2131034152;
        public static int card_background = 2131034163;
        public static int health_red = 2131034225;
        public static int primary_gold = 2131035072;
        public static int primary_gold_dark = 2131035073;
        public static int rarity_ai_artifact = 2131035080;
        public static int rarity_common = 2131035081;
        public static int rarity_epic = 2131035082;
        public static int rarity_legendary = 2131035083;
        public static int rarity_rare = 2131035084;
        public static int rarity_uncommon = 2131035085;
        public static int status_bar = 2131035092;
        public static int text_light = 2131035099;
        public static int text_muted = 2131035100;
        public static int text_primary = 2131035101;
        public static int text_secondary = 2131035102;
        public static int xp_green = 2131035105;
        private color() {}
    }

    public static final class drawable {
        public static int badge_version_bg = 2131165305;
        public static int ic_ai_artifact = 2131165343;
        public static int ic_avatar_cyber = 2131165345;
        public static int ic_avatar_knight = 2131165346;
        public static int ic_avatar_mage = 2131165347;
        public static int ic_avatar_paladin = 2131165348;
        public static int ic_avatar_ranger = 2131165349;
        public static int ic_avatar_rogue = 2131165350;
        public static int ic_resource_crystal = 2131165374;
        public static int ic_resource_gold = 2131165375;
        public static int ic_resource_iron = 2131165376;
        public static int ic_resource_stone = 2131165377;
        public static int ic_resource_wood = 2131165378;
        private drawable() {}
    }

    public static final class id {
        public static int arStreetWebView = 2131230804;
        public static int btnAttack = 2131230828;
        public static int btnBackFromCrafting = 2131230829;
        public static int btnBackFromInventory = 2131230830;
        public static int btnBlock = 2131230831;
        public static int btnChangeAvatarLink = 2131230832;
        public static int btnConfirmAvatar = 2131230833;
        public static int btnCraftItem = 2131230834;
        public static int btnCraftingReturnToMap = 2131230835;
        public static int btnDemolishHome = 2131230836;
        public static int btnDevPanelLink = 2131230837;
        public static int btnDodge = 2131230838;
        public static int btnExitGame = 2131230839;
        public static int btnFlee = 2131230840;
        public static int btnForgeWithAi = 2131230841;
        public static int btnGuestPlay = 2131230842;
        public static int btnHelpBack = 2131230843;
        public static int btnHelpLink = 2131230844;
        public static int btnHelpPageLink = 2131230845;
        public static int btnHomeBack = 2131230846;
        public static int btnInventoryReturnToMap = 2131230847;
        public static int btnLoginGoogle = 2131230848;
        public static int btnMarketBack = 2131230849;
        public static int btnNpcsBack = 2131230850;
        public static int btnOpenBackpackFromProfile = 2131230851;
        public static int btnOpenCrafting = 2131230852;
        public static int btnOpenInventory = 2131230853;
        public static int btnOpenModsManager = 2131230854;
        public static int btnOpenNpcsList = 2131230855;
        public static int btnProfileBack = 2131230856;
        public static int btnRetrieveMarket = 2131230857;
        public static int btnToggleActionLog = 2131230858;
        public static int btnToggleRadius = 2131230859;
        public static int btnUsePotion = 2131230860;
        public static int btnViewChangelog = 2131230861;
        public static int btnWard = 2131230862;
        public static int cardActionLogWindow = 2131230872;
        public static int cardArmorSlot = 2131230873;
        public static int cardAvatar = 2131230874;
        public static int cardAvatarStats = 2131230875;
        public static int cardBattleField = 2131230876;
        public static int cardDebugWindow = 2131230877;
        public static int cardHelpBackpack = 2131230878;
        public static int cardHelpClass = 2131230879;
        public static int cardHelpCompanions = 2131230880;
        public static int cardHelpCrafting = 2131230881;
        public static int cardHelpIntro = 2131230882;
        public static int cardHelpMovement = 2131230883;
        public static int cardItem = 2131230884;
        public static int cardNotificationOverlay = 2131230885;
        public static int cardRecipe = 2131230886;
        public static int cardTopHud = 2131230887;
        public static int cardWeaponSlot = 2131230888;
        public static int editAiCraftInput = 2131230960;
        public static int editPlayerName = 2131230961;
        public static int fabDeployTurret = 2131230975;
        public static int fabRecenterGps = 2131230976;
        public static int fabToggleViewMode = 2131230977;
        public static int firstPersonStreetView = 2131230983;
        public static int headerContainer = 2131231005;
        public static int imgArmorSlot = 2131231022;
        public static int imgAvatarIcon = 2131231023;
        public static int imgHudAvatar = 2131231024;
        public static int imgItemIcon = 2131231025;
        public static int imgMonsterBattle = 2131231026;
        public static int imgPlayerBattle = 2131231027;
        public static int imgProfileAvatar = 2131231028;
        public static int imgRecipeIcon = 2131231029;
        public static int imgWeaponSlot = 2131231030;
        public static int inputNameLayout = 2131231036;
        public static int layoutActivePowerups = 2131231045;
        public static int layoutBottomBar = 2131231046;
        public static int layoutCombatStats = 2131231047;
        public static int layoutEquippedSlots = 2131231048;
        public static int layoutProfileButtons = 2131231049;
        public static int layoutProfileLinks = 2131231050;
        public static int lnkChangeAvatar = 2131231060;
        public static int lnkOpenBackpack = 2131231061;
        public static int lnkOpenCrafting = 2131231062;
        public static int lnkOpenProfile = 2131231063;
        public static int mapView = 2131231065;
        public static int progressDistance = 2131231190;
        public static int progressMonsterHp = 2131231191;
        public static int progressPlayerHp = 2131231192;
        public static int progressPlayerResource = 2131231193;
        public static int recyclerAvatars = 2131231200;
        public static int recyclerHomeBackpack = 2131231201;
        public static int recyclerHomeVault = 2131231202;
        public static int recyclerInventory = 2131231203;
        public static int recyclerMarketStock = 2131231204;
        public static int recyclerNpcs = 2131231205;
        public static int recyclerRecipes = 2131231206;
        public static int scrollActionLog = 2131231222;
        public static int tabAll = 2131231279;
        public static int tabArtifacts = 2131231280;
        public static int tabGear = 2131231281;
        public static int tabResources = 2131231283;
        public static int txtActionLog = 2131231335;
        public static int txtActivePowerupBanner = 2131231336;
        public static int txtAiResultOutput = 2131231337;
        public static int txtArmorSlotName = 2131231338;
        public static int txtAvatarDescription = 2131231339;
        public static int txtAvatarName = 2131231340;
        public static int txtAvatarRole = 2131231341;
        public static int txtBattleHeader = 2131231342;
        public static int txtBattleLog = 2131231343;
        public static int txtCompassHeading = 2131231344;
        public static int txtDebugMonsterInfo = 2131231345;
        public static int txtDistanceWarning = 2131231346;
        public static int txtEmptyInventory = 2131231347;
        public static int txtEquipmentLabel = 2131231348;
        public static int txtGameVersion = 2131231349;
        public static int txtHelpHeader = 2131231350;
        public static int txtItemCategory = 2131231351;
        public static int txtItemDescription = 2131231352;
        public static int txtItemName = 2131231353;
        public static int txtItemQuantity = 2131231354;
        public static int txtItemStats = 2131231355;
        public static int txtMarketCoinsBalance = 2131231356;
        public static int txtMonsterBattleName = 2131231357;
        public static int txtMonsterHpLabel = 2131231358;
        public static int txtMonsterIntent = 2131231359;
        public static int txtMonsterQueue = 2131231360;
        public static int txtNotificationOverlayBody = 2131231361;
        public static int txtNotificationOverlayTitle = 2131231362;
        public static int txtOnlinePlayers = 2131231363;
        public static int txtPlayerBattleName = 2131231364;
        public static int txtPlayerHpLabel = 2131231365;
        public static int txtPlayerLevel = 2131231366;
        public static int txtPlayerName = 2131231367;
        public static int txtPlayerResourceLabel = 2131231368;
        public static int txtPlayerXp = 2131231369;
        public static int txtProfileAtk = 2131231370;
        public static int txtProfileDef = 2131231371;
        public static int txtProfileHeader = 2131231372;
        public static int txtProfileHp = 2131231373;
        public static int txtProfileLevel = 2131231374;
        public static int txtProfileMana = 2131231375;
        public static int txtProfileName = 2131231376;
        public static int txtProfileRadius = 2131231377;
        public static int txtProfileStamina = 2131231378;
        public static int txtProfileXp = 2131231379;
        public static int txtRecipeDetails = 2131231380;
        public static int txtRecipeName = 2131231381;
        public static int txtRecipeRequirements = 2131231382;
        public static int txtRecipeResultName = 2131231383;
        public static int txtRecipeStats = 2131231384;
        public static int txtRecipeStatus = 2131231385;
        public static int txtSpeedometer = 2131231386;
        public static int txtViewModeBadge = 2131231387;
        public static int txtWeaponSlotName = 2131231388;
        private id() {}
    }

    public static final class layout {
        public static int activity_avatar_selection = 2131427356;
        public static int activity_battle = 2131427357;
        public static int activity_crafting = 2131427358;
        public static int activity_help = 2131427359;
        public static int activity_home = 2131427360;
        public static int activity_inventory = 2131427361;
        public static int activity_login = 2131427362;
        public static int activity_main = 2131427363;
        public static int activity_market = 2131427364;
        public static int activity_npcs = 2131427365;
        public static int activity_profile = 2131427366;
        public static int avatar_card = 2131427367;
        public static int item_card = 2131427387;
        public static int item_row = 2131427388;
        public static int recipe_card = 2131427452;
        public static int recipe_row = 2131427453;
        private layout() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 2131558400;
        public static int ic_launcher_round = 2131558401;
        private mipmap() {}
    }

    public static final class string {
        public static int ai_forge_prompt_hint = 2131689501;
        public static int ai_forge_title = 2131689502;
        public static int app_name = 2131689504;
        public static int btn_ai_craft = 2131689520;
        public static int btn_guest_play = 2131689521;
        public static int btn_login_google = 2131689522;
        public static int choose_avatar = 2131689543;
        public static int crafting_title = 2131689564;
        public static int game_title = 2131689584;
        public static int inventory_title = 2131689588;
        public static int login_tagline = 2131689590;
        public static int start_adventure = 2131689737;
        private string() {}
    }

    public static final class style {
        public static int Theme_LanteLixGame = 2131755693;
        public static int Theme_LanteLixGame_NoActionBar = 2131755694;
        private style() {}
    }

    public static final class xml {
        public static int file_paths = 2131886080;
        private xml() {}
    }
}
