/*
 * Loads every asset path the game uses through an AssetManager on a headless backend, then checks
 * the loaded content. The checks cover atlas regions by name, index or frame count, one page per
 * font, the skin's text field colour and a white square texture. They also cover particle emitter
 * counts and one-shot emitters, and that every sound and music file decodes. The same path arrays
 * feed the loading, font and decoding checks.
 */
package com.renvavan.diamond;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;

import org.junit.BeforeClass;
import org.junit.Test;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.backends.lwjgl3.audio.OggInputStream;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.MP3Decoder;
import javazoom.jl.decoder.OutputBuffer;

/** The placeholder assets under assets/: every path the code loads, and every region it looks up. */
public class AssetsTest {
	/**
	 * Loaded as Texture by their full path under the assets root.
	 */
	static final String[] TEXTURES = { "gfx/bg.jpg", "gfx/square.jpg", "gfx/popup.png", "gfx/dialog_bg.png",
			"gfx/help.png", "gfx/staticblur.jpg", "gfx/gemboard_512x512.jpg", "gfx/bg_64x64.png", "gemu/exit_ad.png",
			"gemu/ad1.jpg", "gemu/ad2.jpg", "gemu/ad3.jpg", "gemu/ad4.jpg", "gemu/ad5.jpg" };
	/**
	 * Base names; the test adds font/ and .fnt, and later requires each font to have a single
	 * page.
	 */
	static final String[] FONTS = { "namePage", "input", "highScoreArialB18", "smallStatus", "perrygot15", "Diamond",
			"Combo", "battle", "time", "hminh15" };
	/**
	 * File names under sound/, loaded as Sound and also fed to decodes, which picks the Ogg
	 * decoder by the .ogg suffix and the MP3 decoder otherwise.
	 */
	static final String[] SOUNDS = { "button.mp3", "capture2.ogg", "hienchiso.mp3", "win.mp3", "fail.mp3",
			"anGem.mp3", "click.ogg", "illegal.ogg", "loss.ogg", "sp1.mp3", "sp2.mp3", "sp3.mp3", "Capcao1_Phanhoi.mp3",
			"Capcao2_Hoaxa2.mp3", "Capcao3_Hoanhietxa3.mp3", "Capthap1_Bang2.mp3", "Capthap1_khien.mp3",
			"capThap3.mp3", "Mathuat.mp3", "Mathuat_Choang.mp3", "Mathuat_Set2.mp3", "Mathuat_Set3.mp3", "VatLy.mp3",
			"winSound.mp3", "loseSound.mp3", "KiemKhi.mp3", "hassan_grunt.mp3", "GioLoc.mp3", "vampire_grunt.mp3" };
	/**
	 * Loaded as Music rather than Sound, but decoded the same way.
	 */
	static final String[] MUSIC = { "battleMusic.mp3", "menu.mp3" };
	/**
	 * Region specs shared by the vampire and persian atlases, so both fighters need the same
	 * animations; run*4, for example, needs at least four frames named run.
	 */
	static final String FIGHTER = "dung run*4 vatly*4 trungdon Khienthan Phanhoi tieubangkich*9 hoaxa*6 loiphat*6"
			+ " daibangkich*9 hoanhietxa*6 loithan*8 mathuat*6 tuyetchieu*8 lose Win";
	/** Per atlas the names the code looks up: name#i needs index i, name*n needs n frames (findRegions). */
	static final String[][] ATLASES = {
			{ "gfx/loading.pack", "UM loading#1" },
			{ "gfx/menu.pack", "logo challenge bt_chon bt_chon_in bt_chon_search_khoa bt_chon_FB_khoa chord computer"
					+ " LAN bt_Howtoplay bt_profile bt_profile_in bt_setting bt_setting_in" },
			{ "gfx/buttons.pack", "bt bt_click OK male male_check female_khoa khungnhapten thoat thoat_in Quitgame"
					+ " checkbox checkbox_checked sound-effect Music RESIGN RESUME restart done back back_in next"
					+ " next_in select" },
			{ "gfx/chars.pack", "logo vampire persian werewolf profile-vampire profile-persian profile-Werewolf" },
			{ "gfx/profile.pack", "vampire persian khung_chiso highscore bg_chung_item khung_item item_chon_khien"
					+ " item_chon_vukhi item_chon_giay item_chon_trangphuc item_chon_mu khung_level level"
					+ " vachngan_item bg_item lock comingsoon weapon_in weapon costume_in costume skill_in skill bt"
					+ " bt_click play shop shop_in inventory inventory_in gold gold_in" },
			{ "gfx/results.pack", "tab Win P_Win lose P_lose win-light lose-light won fail highscore star-highscore"
					+ " bang" },
			{ "gfx/chordScreen.pack", "bg next back back_tron back_tron_in bt_fight bt_fight_in tachdoi"
					+ " item_nguoichoi item_chon vach bt_vang bt_vang_in search_box line bt_join bt_join_in bt bt_in" },
			{ "gfx/map.pack", "comingsoon bg tachdoi laban logo back_tron back_tron_in thanh_mo thanh_khoa nui1#1"
					+ " nui1#2 nui1#3 nui2#1 nui2#2 nui3#1 nui3#2 nui3#3 map1#1 map1#2 map1#3 map1#4 map2#1 map2#2"
					+ " map2#3 map2#4 map3#1 map3#2 map3#3 map3#4" },
			{ "gfx/btn.pack", "btnUp btnDown" },
			{ "gfx/tutorial.pack", "tutorialBoard tay muiten tap1 an3 an4 an5 an_gem_no an_gemdacbiet an_gocvuong"
					+ " an_gem_set an_gemdauhoi tuchuong_vatly1 tuchuong_vatly2 tuchuong_vatly3 tuchuong_mathuat1"
					+ " tuchuong_mathuat2 tuchuong_mathuat3 tuchuong_tuyetchieu" },
			{ "gfx/battleImages.pack", "bg_fighting item_thanhmau khung thanh_mau homvang tab hint bg_vatly_none"
					+ " bg_vatly_full bg_mathuat_none bg_mathuat_full bg_skill_1_none bg_skill_1_full bg_item_chuong" },
			{ "gfx/gems.pack", "bg_gem select physic heart gold magic ulti special physic_HD heart_HD gold_HD"
					+ " magic_HD ulti_HD skill_health skill_physicL1 skill_physicL2 skill_physicL3 skill_physicH1"
					+ " skill_physicH2 skill_physicH3 skill_magic1 skill_magic2 skill_magic3 eff_no thunder" },
			{ "gfx/skillAnimations.pack", "donmathuat cuc_bang eff_banlua mathuat_2 mathuat_3 eff_bangkich eff_loc"
					+ " trungdon_bang_02 trungdon_bang*2 trungdon1 trungdon2 trungset trungdon3 trung_mathuat giatset"
					+ " trungdon khien caubaove caubaoveX choang" },
			{ "gfx/vampire.pack", FIGHTER },
			{ "gfx/persian.pack", FIGHTER },
			{ "gfx/lightning.atlas", "HalfCircle LightningSegment" },
			{ "particle/particles.pack", "" } };

	@BeforeClass
	public static void start() {
		// Runs once, ahead of every test of the class and so ahead of each Gdx.files call.
		Headless.start();
	}

	@Test
	public void everyAssetLoadsAndEveryRegionIsInItsAtlas() {
		AssetManager am = new AssetManager();
		for (String path : TEXTURES)
			am.load(path, Texture.class);
		for (String name : FONTS)
			am.load("font/" + name + ".fnt", BitmapFont.class);
		for (String name : SOUNDS)
			am.load("sound/" + name, Sound.class);
		for (String name : MUSIC)
			am.load("sound/" + name, Music.class);
		// Each atlas is queued by its path alone; its specs are checked after loading.
		for (String[] atlas : ATLASES)
			am.load(atlas[0], TextureAtlas.class);
		am.load("skin/uiskin.json", Skin.class);
		// Blocks until every queued asset has loaded; an absent or unreadable file fails the test
		// here, before any region is checked.
		am.finishLoading();

		for (String[] atlas : ATLASES) {
			TextureAtlas pack = am.get(atlas[0], TextureAtlas.class);
			for (String spec : atlas[1].split(" ")) {
				// particles.pack has an empty spec string, and splitting it yields one empty
				// entry, so that atlas is only checked for loading.
				if (spec.isEmpty())
					continue;
				// Both splits are taken for every spec. nui1#2 gives a name and an index, checked
				// with findRegion(nui1, 2). trungdon_bang*2 gives a name and a count, needing at
				// least two regions from findRegions. A bare name such as logo needs at least one.
				String[] nameIndex = spec.split("#"), nameFrames = spec.split("\\*");
				String where = atlas[0] + " " + spec;
				if (nameIndex.length == 2)
					assertNotNull(where, pack.findRegion(nameIndex[0], Integer.parseInt(nameIndex[1])));
				else
					assertTrue(where, pack.findRegions(nameFrames[0]).size
							>= (nameFrames.length == 2 ? Integer.parseInt(nameFrames[1]) : 1));
			}
		}
		// The code reads each font's single page through getRegion().
		for (String name : FONTS)
			assertEquals(1, am.get("font/" + name + ".fnt", BitmapFont.class).getRegions().size);
		// NamePage and LanConnection set the text field's font colour in place, so it must exist.
		assertNotNull(am.get("skin/uiskin.json", Skin.class).get("default",
				com.badlogic.gdx.scenes.scene2d.ui.TextField.TextFieldStyle.class).fontColor);
		// The fade and board shading tint this texture, so it has to be white.
		Pixmap square = new Pixmap(Gdx.files.internal("gfx/square.jpg"));
		// getPixel returns an RGBA8888 value, so 0xffffffff is opaque white.
		assertEquals(0xffffffff, square.getPixel(1, 1));
		square.dispose();
		am.dispose();
	}

	/** The code picks emitters by index; pooled and result effects are freed once complete, so those run once. */
	@Test
	public void particleEffectsHaveTheIndexedEmittersAndOneShotsEnd() {
		TextureAtlas particles = new TextureAtlas(Gdx.files.internal("particle/particles.pack"));
		// Each row is a path, the least number of emitters, and the emitter indices that must not
		// be continuous; DiamondEffect, for example, needs 17 emitters, with 0, 2, 4, 5, 7, 13 and
		// 14 running once.
		Object[][] effects = { { "particle/DiamondEffect", 17, new int[] { 0, 2, 4, 5, 7, 13, 14 } },
				{ "particle/resultParticle", 5, new int[] { 0, 1, 2, 3, 4 } },
				{ "particle/BattleView", 2, new int[0] }, { "particle/SkillBar", 3, new int[0] } };
		for (Object[] e : effects) {
			ParticleEffect effect = new ParticleEffect();
			// Emitter images come from the particles atlas loaded above.
			effect.load(Gdx.files.internal((String) e[0]), particles);
			// The count is checked first, so too few emitters fail here instead of throwing from
			// get(i) below.
			assertTrue((String) e[0], effect.getEmitters().size >= (Integer) e[1]);
			for (int i : (int[]) e[2])
				assertFalse(e[0] + " " + i, effect.getEmitters().get(i).isContinuous());
		}
		particles.dispose();
	}

	/** The headless backend never decodes audio, so the desktop backend's decoders read each file here. */
	@Test
	public void soundsReallyDecode() throws Exception {
		for (String name : SOUNDS)
			assertTrue(name, decodes("sound/" + name));
		for (String name : MUSIC)
			assertTrue(name, decodes("sound/" + name));
	}

	static boolean decodes(String path) throws Exception {
		// try-with-resources closes the stream even when a decoder throws.
		try (InputStream in = Gdx.files.internal(path).read()) {
			if (path.endsWith(".ogg")) {
				OggInputStream ogg = new OggInputStream(in);
				// An Ogg file passes when its header reports at least one channel and the first
				// read returns bytes.
				return ogg.getChannels() > 0 && ogg.read(new byte[4096]) > 0;
			}
			Bitstream bitstream = new Bitstream(in);
			Header header = bitstream.readFrame();
			// Sized from the first frame's mode: one channel for a mono frame, two otherwise.
			OutputBuffer out = new OutputBuffer(header.mode() == Header.SINGLE_CHANNEL ? 1 : 2, false);
			MP3Decoder decoder = new MP3Decoder();
			decoder.setOutputBuffer(out);
			// Only the first frame is decoded; a positive result from reset is taken as decoded
			// output.
			decoder.decodeFrame(header, bitstream);
			return out.reset() > 0;
		}
	}
}
