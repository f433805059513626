/*
 * Renders a first-person street scene and places game entities on it by their latitude and
 * longitude relative to a camera. Callers push the camera fix with updateCamera and the entity
 * lists with setEntities. Each onDraw eases the camera bearing, advances the animations, paints
 * the sky and road, and then draws four entity layers through projectWorldToScreen. While drawing,
 * each entity is recorded as a rectangular touch target. Drags change the horizontal pan and the
 * vertical pitch. A short tap hit-tests the targets from the last frame and reports the entity
 * found to the OnEntityInteractionListener.
 */
package com.lantelix.game.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lantelix.game.model.MapMonster;
import com.lantelix.game.model.MapResourceNode;
import com.lantelix.game.model.PlacedTurret;
import com.lantelix.game.model.Powerup;
import com.lantelix.game.utils.GeoMath;

import java.util.ArrayList;
import java.util.List;

public class FirstPersonStreetView extends View {

    /**
     * Callbacks for taps on drawn entities; each tap calls exactly one method, chosen by the
     * runtime type of the entity hit.
     */
    public interface OnEntityInteractionListener {
        void onResourceNodeClicked(MapResourceNode node);
        void onPowerupClicked(Powerup powerup);
        void onMonsterClicked(MapMonster monster);
        void onTurretClicked(PlacedTurret turret);
    }

    private OnEntityInteractionListener interactionListener;

    /**
     * Starting camera position used until the first updateCamera call; it is read by
     * projectWorldToScreen on every frame.
     */
    private double cameraLat = 38.8339, cameraLon = -104.8214;
    /**
     * targetBearing is set from outside, while cameraBearing chases it a little on each frame in
     * onDraw, so heading changes turn the view smoothly.
     */
    private float cameraBearing = 0f, targetBearing = 0f;
    private float cameraPitch = 0f; // Vertical camera pan pitch
    /**
     * Degrees added to cameraBearing only during projection; touch drags change it, updateCamera
     * does not, so the user's look direction survives position updates.
     */
    private float userPanOffset = 0f; // horizontal drag offset to look left/right
    private float speedMps = 0f;
    private boolean isMoving = false;

    private float lastTouchX = 0f, lastTouchY = 0f;
    /**
     * Total finger path length since ACTION_DOWN, in pixels; it decides on ACTION_UP whether the
     * gesture counts as a tap.
     */
    private float touchDragDistance = 0f;

    private List<MapResourceNode> resourceNodes = new ArrayList<>();
    private List<Powerup> powerups = new ArrayList<>();
    private List<MapMonster> monsters = new ArrayList<>();
    private List<PlacedTurret> turrets = new ArrayList<>();

    /**
     * Rebuilt on every frame in draw order, so a tap tests the positions entities had in the most
     * recently drawn frame.
     */
    private final List<TouchTarget> touchTargets = new ArrayList<>();

    // Paints
    private Paint skyPaint, roadPaint, sidewalkPaint, stripePaint, buildingPaint, bubblePaint, glowPaint, textPaint, healthBarPaint, turretPaint, particlePaint;

    /**
     * animPhase grows without wrapping and drives every sine-based pulse, bob and orbit;
     * stripeOffset stays in [0, 100) and scrolls the road dashes.
     */
    private float animPhase = 0f;
    private float stripeOffset = 0f;
    private long lastFrameTime = 0L;

    public FirstPersonStreetView(Context context) {
        super(context);
        init();
    }

    public FirstPersonStreetView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FirstPersonStreetView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * All three constructors call this, so the paints are never null by the time onDraw runs; only
     * textPaint gets fixed settings, because the others are restyled as they are used.
     */
    private void init() {
        skyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        roadPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        sidewalkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        stripePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        buildingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bubblePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        glowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        healthBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        turretPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        particlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
    }

    public void setInteractionListener(OnEntityInteractionListener listener) {
        this.interactionListener = listener;
    }

    /**
     * Takes the new bearing only as a target; the rendered heading reaches it over several frames
     * through the easing in onDraw.
     */
    public void updateCamera(double lat, double lon, float bearing, float speedMps, boolean isMoving) {
        this.cameraLat = lat;
        this.cameraLon = lon;
        this.targetBearing = bearing;
        this.speedMps = speedMps;
        this.isMoving = isMoving;
    }

    /**
     * Copies each list and swaps null for an empty list, so the draw loops never see a null list
     * and changes the caller later makes to its lists do not show until the next call; the entity
     * objects themselves are shared.
     */
    public void setEntities(List<MapResourceNode> nodes, List<Powerup> pups, List<MapMonster> mobs, List<PlacedTurret> placedTurrets) {
        this.resourceNodes = nodes != null ? new ArrayList<>(nodes) : new ArrayList<>();
        this.powerups = pups != null ? new ArrayList<>(pups) : new ArrayList<>();
        this.monsters = mobs != null ? new ArrayList<>(mobs) : new ArrayList<>();
        this.turrets = placedTurrets != null ? new ArrayList<>(placedTurrets) : new ArrayList<>();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        long now = System.currentTimeMillis();
        // The first frame has no previous timestamp, so it assumes about one 60 fps frame (0.016
        // s) rather than a huge gap since the epoch.
        float dtSeconds = (lastFrameTime == 0L) ? 0.016f : (now - lastFrameTime) / 1000f;
        lastFrameTime = now;

        animPhase += 3.0f * dtSeconds;

        // Smoothly interpolate camera bearing towards target direction
        float diff = targetBearing - cameraBearing;
        while (diff < -180f) diff += 360f;
        while (diff > 180f) diff -= 360f;
        // The difference is wrapped into [-180, 180] so the camera turns the short way; for
        // example target 10 and camera 350 give diff -340, which wraps to +20, and at dt 0.016 the
        // factor is 0.096, so the camera moves 1.92 degrees to 351.92. Capping the factor at 1
        // stops a long frame gap from overshooting.
        cameraBearing += diff * Math.min(1f, 6f * dtSeconds);

        // Animate road dash lines based on speed
        if (isMoving || speedMps > 0.3f) {
            // Scroll speed is at least 1 unit, else 2.5 times the speed in m/s, times 40 per
            // second; at 4 m/s and dt 0.016 the offset grows by 10 * 0.016 * 40 = 6.4 per frame,
            // wrapping at 100.
            stripeOffset = (stripeOffset + (Math.max(1.0f, speedMps * 2.5f) * dtSeconds * 40f)) % 100f;
        }

        int width = getWidth();
        int height = getHeight();
        // Returning here also skips the postInvalidateOnAnimation at the end, so this call
        // schedules no further frame.
        if (width <= 0 || height <= 0) return;

        // The horizon sits at 42% of the height, shifted by the drag pitch; the pitch clamp of a
        // quarter of the height keeps it between 17% and 67%.
        float horizonY = (height * 0.42f) + cameraPitch;

        // Cleared before any layer draws, so each frame lists only the entities visible in it.
        touchTargets.clear();

        drawSkyAndHorizon(canvas, width, height, horizonY);
        drawPerspectiveRoad(canvas, width, height, horizonY);

        // Draw entity layers in a fixed order; later layers are drawn on top and win touch hits
        drawTurrets(canvas, width, height, horizonY);
        drawMonsters(canvas, width, height, horizonY);
        drawResourceBubbles(canvas, width, height, horizonY);
        drawPowerups(canvas, width, height, horizonY);

        // Refresh frame
        postInvalidateOnAnimation();
    }

    /**
     * The sky gradient is rebuilt on every frame because it ends at horizonY, which moves with the
     * pitch.
     */
    private void drawSkyAndHorizon(Canvas canvas, int width, int height, float horizonY) {
        // Sky background gradient
        LinearGradient skyGrad = new LinearGradient(0, 0, 0, horizonY,
                Color.parseColor("#090D16"), Color.parseColor("#1E1B4B"), Shader.TileMode.CLAMP);
        skyPaint.setShader(skyGrad);
        canvas.drawRect(0, 0, width, horizonY, skyPaint);

        // Glowing horizon band
        glowPaint.setShader(null);
        glowPaint.setColor(Color.parseColor("#38BDF8"));
        glowPaint.setAlpha(45);
        canvas.drawRect(0, horizonY - 15f, width, horizonY + 2f, glowPaint);

        // Skyline Silhouettes
        buildingPaint.setColor(Color.parseColor("#0F172A"));
        buildingPaint.setStyle(Paint.Style.FILL);
        Path skylinePath = new Path();
        skylinePath.moveTo(0, horizonY);
        float step = width / 16f;
        // Draws 17 blocks, each 80% of a sixteenth of the width wide; the height pattern 15 +
        // (i*37 % 40) gives 15, 52, 49 and so on, and it is fixed in screen space, so it does not
        // turn with the bearing.
        for (int i = 0; i <= 16; i++) {
            float bx = i * step;
            float bh = 15 + ((i * 37) % 40);
            skylinePath.lineTo(bx, horizonY - bh);
            skylinePath.lineTo(bx + (step * 0.8f), horizonY - bh);
        }
        skylinePath.lineTo(width, horizonY);
        skylinePath.close();
        canvas.drawPath(skylinePath, buildingPaint);
    }

    /**
     * Draws a trapezoid road that narrows from 88% of the width at the bottom to 8% at the
     * horizon; projectWorldToScreen repeats these two ratios, so the entities line up with this
     * road.
     */
    private void drawPerspectiveRoad(Canvas canvas, int width, int height, float horizonY) {
        float centerX = width * 0.5f;
        float roadTopWidth = width * 0.08f; // Road width at horizon
        float roadBottomWidth = width * 0.88f; // Road width at bottom screen

        // Grass off-road background
        Paint grassPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        grassPaint.setColor(Color.parseColor("#0B132B"));
        canvas.drawRect(0f, horizonY, width, height, grassPaint);

        // Draw left sidewalk
        Path leftPavement = new Path();
        // The outer edge starts 12 px beyond the road edge at the horizon and fans out to the
        // screen corner, which gives each sidewalk a sliver of width at the far end.
        leftPavement.moveTo(centerX - roadTopWidth * 0.5f - 12f, horizonY);
        leftPavement.lineTo(0f, height);
        leftPavement.lineTo(centerX - roadBottomWidth * 0.5f, height);
        leftPavement.lineTo(centerX - roadTopWidth * 0.5f, horizonY);
        leftPavement.close();
        sidewalkPaint.setColor(Color.parseColor("#334155"));
        canvas.drawPath(leftPavement, sidewalkPaint);

        // Draw right sidewalk
        Path rightPavement = new Path();
        rightPavement.moveTo(centerX + roadTopWidth * 0.5f, horizonY);
        rightPavement.lineTo(centerX + roadBottomWidth * 0.5f, height);
        rightPavement.lineTo(width, height);
        rightPavement.lineTo(centerX + roadTopWidth * 0.5f + 12f, horizonY);
        rightPavement.close();
        canvas.drawPath(rightPavement, sidewalkPaint);

        // Main Road Surface
        Path roadPath = new Path();
        roadPath.moveTo(centerX - roadTopWidth * 0.5f, horizonY);
        roadPath.lineTo(centerX + roadTopWidth * 0.5f, horizonY);
        roadPath.lineTo(centerX + roadBottomWidth * 0.5f, height);
        roadPath.lineTo(centerX - roadBottomWidth * 0.5f, height);
        roadPath.close();

        LinearGradient roadGrad = new LinearGradient(0, horizonY, 0, height,
                Color.parseColor("#0F172A"), Color.parseColor("#1E293B"), Shader.TileMode.CLAMP);
        roadPaint.setShader(roadGrad);
        canvas.drawPath(roadPath, roadPaint);

        // Curbs border highlights
        Paint curbLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        curbLinePaint.setColor(Color.parseColor("#06B6D4"));
        curbLinePaint.setStrokeWidth(3f);
        canvas.drawLine(centerX - roadTopWidth * 0.5f, horizonY, centerX - roadBottomWidth * 0.5f, height, curbLinePaint);
        canvas.drawLine(centerX + roadTopWidth * 0.5f, horizonY, centerX + roadBottomWidth * 0.5f, height, curbLinePaint);

        // Animated Center Dash Lines
        stripePaint.setColor(Color.parseColor("#EAB308"));
        stripePaint.setStrokeWidth(4f);
        // Nine dashes, spaced 12 units apart along a 108-unit track, are each pushed through a
        // power 2.2 curve so they bunch near the horizon and spread out towards the viewer;
        // stripeOffset slides all of them forward together.
        for (int i = 0; i < 9; i++) {
            float dashProgress = (i * 12f + stripeOffset) / 108f;
            float pProg = (float) Math.pow(dashProgress, 2.2); // Perspective curve
            float nextDash = (i * 12f + stripeOffset + 6f) / 108f;
            float nProg = (float) Math.pow(nextDash, 2.2);
            // Skip dashes that run past the bottom of the screen
            if (pProg < 0 || nProg > 1.0f) continue;
            
            float py = horizonY + (height - horizonY) * pProg;
            float ny = horizonY + (height - horizonY) * nProg;
            // The stroke thickens with the curved progress of the dash end, from at least 2 px up
            // to 8 px at the bottom.
            stripePaint.setStrokeWidth(Math.max(2f, 8f * nProg));
            canvas.drawLine(centerX, py, centerX, ny, stripePaint);
        }
    }

    /**
     * Result of one projection; when visible is false only distMeters is filled in and the screen
     * fields stay zero.
     */
    private static class ProjectedPoint {
        float screenX, screenY, scale;
        float distMeters;
        boolean visible;
    }

    /**
     * Turns a latitude and longitude into a screen position and size relative to the camera. Only
     * objects between 1 and 140 metres away and within 48 degrees of the view direction come out
     * visible.
     */
    private ProjectedPoint projectWorldToScreen(double objLat, double objLon, int screenW, int screenH, float horizonY) {
        ProjectedPoint pt = new ProjectedPoint();

        double distance = GeoMath.calculateDistanceMeters(cameraLat, cameraLon, objLat, objLon);
        pt.distMeters = (float) distance;
        float maxRenderDist = 140f; // Visible radius in first person view

        if (distance > maxRenderDist || distance < 1.0f) {
            pt.visible = false;
            return pt;
        }

        // Initial bearing from camera to object
        double lat1 = Math.toRadians(cameraLat);
        double lat2 = Math.toRadians(objLat);
        double dLon = Math.toRadians(objLon - cameraLon);
        double y = Math.sin(dLon) * Math.cos(lat2);
        double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLon);
        double bearingToObj = (Math.toDegrees(Math.atan2(y, x)) + 360.0) % 360.0;

        // Correct camera bearing with user panning (when 1 finger dragging)
        double effectiveCamBearing = (cameraBearing + userPanOffset + 360.0) % 360.0;
        double angleDiff = bearingToObj - effectiveCamBearing;
        while (angleDiff < -180.0) angleDiff += 360.0;
        while (angleDiff > 180.0) angleDiff -= 360.0;

        // Field of view check (+/- 48 degrees horizontal)
        double fov = 48.0;
        if (Math.abs(angleDiff) > fov) {
            pt.visible = false;
            return pt;
        }

        // Map distance to screen Y with a non-linear perspective curve:
        // close objects move towards the bottom of the screen, far ones towards the horizon.
        float distRatio = (float) (distance / maxRenderDist);
        // Nearness is curved with power 2.4; at 70 m the ratio is 0.5 and the factor is about
        // 0.19, so the object sits 19% of the way from the horizon to the bottom, while at 14 m
        // the factor is about 0.78.
        float perspectiveFactor = (float) Math.pow(1.0f - distRatio, 2.4);
        float projectedY = horizonY + (screenH - horizonY) * perspectiveFactor;

        // Road width at given projected Y so objects scale with road perspective
        float roadTopW = screenW * 0.08f;
        float roadBottomW = screenW * 0.88f;
        // This is the same linear road width the road painter uses at this row; for a 1000 px wide
        // screen and a factor of 0.19 it is 80 + 800 * 0.19, about 231 px.
        float roadCurrentW = roadTopW + (roadBottomW - roadTopW) * perspectiveFactor;

        // Project X offset from the angle, scaled to 65% of the road width at that row
        float angleRatio = (float) (angleDiff / fov);
        float roadSpan = roadCurrentW * 0.65f;
        // An angle of 24 degrees gives a ratio of 0.5; with a 231 px road the span is about 150
        // px, so the object lands 75 px right of the centre, at x 575.
        float projectedX = (screenW * 0.5f) + (angleRatio * roadSpan);

        pt.screenX = projectedX;
        pt.screenY = projectedY;
        // Scale is 1.6 times the same factor with a floor of 0.2; at 70 m that is about 0.30, and
        // at 14 m about 1.24, which sets the size of every shape and font drawn for the entity.
        pt.scale = Math.max(0.2f, 1.6f * perspectiveFactor);
        pt.visible = true;
        return pt;
    }

    /**
     * Draws resource nodes that are not yet harvested. This runs after monsters, so a bubble sits
     * on top of them and wins a tap where their hitboxes overlap.
     */
    private void drawResourceBubbles(Canvas canvas, int screenW, int screenH, float horizonY) {
        for (MapResourceNode node : resourceNodes) {
            if (node == null || node.isHarvested()) continue;

            ProjectedPoint pt = projectWorldToScreen(node.getLatitude(), node.getLongitude(), screenW, screenH, horizonY);
            if (!pt.visible) continue;

            float size = 38f * pt.scale;
            // Beautiful glowing floating bubble animations
            float pulse = (float) Math.sin(animPhase * 2.0f + (node.hashCode() % 10)) * (3.0f * pt.scale);
            float currentRad = size + pulse;

            // Draw Bubble outer blur outer glow
            RadialGradient bubbleGrad = new RadialGradient(pt.screenX, pt.screenY, currentRad * 1.3f,
                    new int[]{Color.parseColor("#8038BDF8"), Color.parseColor("#40818CF8"), Color.parseColor("#00C084FC")},
                    null, Shader.TileMode.CLAMP);
            glowPaint.setShader(bubbleGrad);
            canvas.drawCircle(pt.screenX, pt.screenY, currentRad * 1.3f, glowPaint);

            // Draw solid semi-transparent inner core bubble
            RadialGradient coreGrad = new RadialGradient(pt.screenX - currentRad * 0.3f, pt.screenY - currentRad * 0.3f, currentRad,
                    new int[]{Color.parseColor("#D9E0F2FE"), Color.parseColor("#8038BDF8"), Color.parseColor("#B36366F1")},
                    null, Shader.TileMode.CLAMP);
            bubblePaint.setShader(coreGrad);
            canvas.drawCircle(pt.screenX, pt.screenY, currentRad, bubblePaint);

            // Draw rotating circle glints/particles
            particlePaint.setColor(Color.WHITE);
            // Four sparks a quarter turn apart circle at 85% of the radius; they turn three times
            // as fast as the animPhase clock.
            for (int i = 0; i < 4; i++) {
                float pAngle = (animPhase * 3.0f) + (i * (float) Math.PI / 2f);
                float px = pt.screenX + (float) Math.cos(pAngle) * (currentRad * 0.85f);
                float py = pt.screenY + (float) Math.sin(pAngle) * (currentRad * 0.85f);
                canvas.drawCircle(px, py, 2.5f * pt.scale, particlePaint);
            }

            // Draw item icon or gem
            String icon = "💎";
            if (node.getContainedItem() != null && node.getContainedItem().getIcon() != null) {
                icon = node.getContainedItem().getIcon();
            }
            textPaint.setTextSize(26f * pt.scale);
            textPaint.setColor(Color.WHITE);
            canvas.drawText(icon, pt.screenX, pt.screenY + (9f * pt.scale), textPaint);

            // Name & Distance overlay
            if (pt.scale > 0.45f) {
                textPaint.setTextSize(11f * pt.scale);
                textPaint.setColor(Color.parseColor("#FDE047"));
                String label = (node.getContainedItem() != null ? node.getContainedItem().getName() : "Resource") + " (" + (int)pt.distMeters + "m)";
                canvas.drawText(label, pt.screenX, pt.screenY + currentRad + (14f * pt.scale), textPaint);
            }

            // Touch region
            float hitboxR = Math.max(48f, currentRad * 1.4f);
            touchTargets.add(new TouchTarget(new RectF(pt.screenX - hitboxR, pt.screenY - hitboxR,
                    pt.screenX + hitboxR, pt.screenY + hitboxR), node));
        }
    }

    /**
     * Draws powerups that are not yet collected; this is the last layer drawn, so powerups overlap
     * everything else and win taps.
     */
    private void drawPowerups(Canvas canvas, int screenW, int screenH, float horizonY) {
        for (Powerup pu : powerups) {
            if (pu == null || pu.isCollected()) continue;

            ProjectedPoint pt = projectWorldToScreen(pu.getLatitude(), pu.getLongitude(), screenW, screenH, horizonY);
            if (!pt.visible) continue;

            float cardSize = 32f * pt.scale;
            // The absolute value of the sine keeps the bob above the ground point, rising up to 12
            // px times scale.
            float yOffset = (float) Math.abs(Math.sin(animPhase * 3.5f)) * (12f * pt.scale);
            float drawY = pt.screenY - yOffset;

            // Cool glowing powerup pad
            glowPaint.setShader(null);
            glowPaint.setColor(Color.parseColor(pu.getType().getColorHex()));
            glowPaint.setAlpha(120);
            canvas.drawCircle(pt.screenX, drawY, cardSize * 1.4f, glowPaint);

            // Core sticker
            Paint cardPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            cardPaint.setColor(Color.parseColor(pu.getType().getColorHex()));
            canvas.drawCircle(pt.screenX, drawY, cardSize, cardPaint);

            // Text Icon
            textPaint.setTextSize(22f * pt.scale);
            textPaint.setColor(Color.WHITE);
            canvas.drawText(pu.getType().getIcon(), pt.screenX, drawY + (8f * pt.scale), textPaint);

            // A scale above 0.4 means the object is within about 61 m.
            if (pt.scale > 0.4f) {
                textPaint.setTextSize(11f * pt.scale);
                textPaint.setColor(Color.parseColor("#38BDF8"));
                canvas.drawText(pu.getType().getDisplayName(), pt.screenX, drawY + cardSize + (14f * pt.scale), textPaint);
            }

            float hR = Math.max(48f, cardSize * 1.5f);
            // The hitbox follows the bobbing drawY, so it moves up and down with the card from
            // frame to frame.
            touchTargets.add(new TouchTarget(new RectF(pt.screenX - hR, drawY - hR, pt.screenX + hR, drawY + hR), pu));
        }
    }

    /**
     * Draws monsters with HP above zero; the body is anchored with its bottom edge on the
     * projected ground point.
     */
    private void drawMonsters(Canvas canvas, int screenW, int screenH, float horizonY) {
        for (MapMonster mob : monsters) {
            if (mob == null || mob.getCurrentHp() <= 0) continue;

            ProjectedPoint pt = projectWorldToScreen(mob.getLatitude(), mob.getLongitude(), screenW, screenH, horizonY);
            if (!pt.visible) continue;

            float height = 55f * pt.scale;
            float width = 40f * pt.scale;
            float topY = pt.screenY - height;

            // Draw ground shadow
            Paint shPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            shPaint.setColor(Color.parseColor("#99000000"));
            canvas.drawOval(new RectF(pt.screenX - width * 0.8f, pt.screenY - 6f, pt.screenX + width * 0.8f, pt.screenY + 6f), shPaint);

            // Draw aggressive glow if aggroed
            if (mob.isAggroed()) {
                glowPaint.setShader(null);
                glowPaint.setColor(Color.parseColor("#EF4444"));
                glowPaint.setAlpha(160);
                canvas.drawCircle(pt.screenX, topY + height * 0.5f, width * 1.1f, glowPaint);

                textPaint.setTextSize(18f * pt.scale);
                textPaint.setColor(Color.parseColor("#EF4444"));
                canvas.drawText("⚠️ AGGRO!", pt.screenX, topY - (14f * pt.scale), textPaint);
            }

            // Draw rounded monster body
            Paint mobPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mobPaint.setColor(Color.parseColor("#1E293B"));
            RectF mobRect = new RectF(pt.screenX - width * 0.5f, topY, pt.screenX + width * 0.5f, pt.screenY);
            canvas.drawRoundRect(mobRect, 10f * pt.scale, 10f * pt.scale, mobPaint);

            String mIcon = "👹";
            // The icon is picked by substring match on the type, with the first match winning; any
            // other type keeps the default icon.
            if (mob.getType().contains("wolf")) mIcon = "🐺";
            else if (mob.getType().contains("golem")) mIcon = "🗿";
            textPaint.setTextSize(26f * pt.scale);
            textPaint.setColor(Color.WHITE);
            canvas.drawText(mIcon, pt.screenX, topY + height * 0.65f, textPaint);

            // Tiny Health Bar
            float barWidth = width * 1.2f;
            float barHeight = 5f * pt.scale;
            float barTop = topY - (6f * pt.scale);
            healthBarPaint.setColor(Color.parseColor("#334155"));
            canvas.drawRect(pt.screenX - barWidth * 0.5f, barTop, pt.screenX + barWidth * 0.5f, barTop + barHeight, healthBarPaint);

            // The divisor is clamped to at least 1 so a max HP of zero cannot divide by zero; 30
            // of 120 HP fills 0.25 of the bar from its left edge.
            float hpFrac = (float) mob.getCurrentHp() / Math.max(1, mob.getMaxHp());
            healthBarPaint.setColor(Color.parseColor("#EF4444"));
            canvas.drawRect(pt.screenX - barWidth * 0.5f, barTop, pt.screenX - barWidth * 0.5f + (barWidth * hpFrac), barTop + barHeight, healthBarPaint);

            if (pt.scale > 0.4f) {
                textPaint.setTextSize(10f * pt.scale);
                textPaint.setColor(Color.WHITE);
                canvas.drawText(mob.getName() + " (" + (int)pt.distMeters + "m)", pt.screenX, barTop - (4f * pt.scale), textPaint);
            }

            float hitR = Math.max(48f, width * 1.2f);
            // The hitbox spans from above the body top down past the feet, so a tap on the health
            // bar, label or shadow still counts as a hit on the monster.
            touchTargets.add(new TouchTarget(new RectF(pt.screenX - hitR, topY - hitR, pt.screenX + hitR, pt.screenY + hitR), mob));
        }
    }

    /**
     * Draws every non-null turret with no state filter; as the first layer, turrets lie beneath
     * the other entities and lose taps where hitboxes overlap.
     */
    private void drawTurrets(Canvas canvas, int screenW, int screenH, float horizonY) {
        for (PlacedTurret t : turrets) {
            if (t == null) continue;

            ProjectedPoint pt = projectWorldToScreen(t.getLatitude(), t.getLongitude(), screenW, screenH, horizonY);
            if (!pt.visible) continue;

            float height = 65f * pt.scale;
            float width = 45f * pt.scale;
            float topY = pt.screenY - height;

            // Draw Turret Base
            turretPaint.setColor(Color.parseColor("#475569"));
            canvas.drawRect(pt.screenX - width * 0.5f, pt.screenY - 10f * pt.scale, pt.screenX + width * 0.5f, pt.screenY, turretPaint);

            // Draw Turret Robot Dome
            turretPaint.setColor(Color.parseColor("#06B6D4"));
            canvas.drawCircle(pt.screenX, topY + height * 0.4f, width * 0.4f, turretPaint);

            textPaint.setTextSize(24f * pt.scale);
            textPaint.setColor(Color.WHITE);
            canvas.drawText("🤖", pt.screenX, topY + height * 0.55f, textPaint);

            if (pt.scale > 0.4f) {
                textPaint.setTextSize(10f * pt.scale);
                textPaint.setColor(Color.parseColor("#38BDF8"));
                canvas.drawText("Sentry Turret (" + (int)pt.distMeters + "m)", pt.screenX, topY - (4f * pt.scale), textPaint);
            }

            float hR = Math.max(48f, width * 1.2f);
            touchTargets.add(new TouchTarget(new RectF(pt.screenX - hR, topY - hR, pt.screenX + hR, pt.screenY + hR), t));
        }
    }

    /**
     * Pairs a screen rectangle with the entity it stands for; the entity is kept as Object and
     * sorted out by instanceof when a tap is dispatched.
     */
    private static class TouchTarget {
        RectF bounds;
        Object entity;
        TouchTarget(RectF b, Object e) {
            this.bounds = b;
            this.entity = e;
        }
    }

    /**
     * Handles three cases. DOWN starts a gesture, MOVE pans and pitches the view, and UP fires a
     * tap when the finger barely moved. Every other action goes to View's default handling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            lastTouchX = event.getX();
            lastTouchY = event.getY();
            touchDragDistance = 0f;
            // Returning true claims the gesture, which makes the MOVE and UP events of this
            // pointer arrive here.
            return true;
        } else if (action == MotionEvent.ACTION_MOVE) {
            float dx = event.getX() - lastTouchX;
            float dy = event.getY() - lastTouchY;
            touchDragDistance += Math.hypot(dx, dy);
            lastTouchX = event.getX();
            lastTouchY = event.getY();

            // Pan camera horizontally!
            userPanOffset = (userPanOffset - dx * 0.25f + 360f) % 360f;

            // Vertically Pitch
            cameraPitch = Math.max(-getHeight() * 0.25f, Math.min(getHeight() * 0.25f, cameraPitch + dy * 0.60f));
            invalidate();
            return true;
        } else if (action == MotionEvent.ACTION_UP) {
            // Fewer than 15 px of total travel counts as a tap, so a drag that ends over an entity
            // does not also select it.
            if (touchDragDistance < 15f) {
                // Tap check
                float tx = event.getX();
                float ty = event.getY();
                // Scanning from the end visits the last-drawn target first, so the entity drawn on
                // top receives the tap and later overlapping hits are ignored.
                for (int i = touchTargets.size() - 1; i >= 0; i--) {
                    TouchTarget tt = touchTargets.get(i);
                    if (tt.bounds.contains(tx, ty)) {
                        if (interactionListener != null) {
                            if (tt.entity instanceof MapResourceNode) interactionListener.onResourceNodeClicked((MapResourceNode) tt.entity);
                            else if (tt.entity instanceof Powerup) interactionListener.onPowerupClicked((Powerup) tt.entity);
                            else if (tt.entity instanceof MapMonster) interactionListener.onMonsterClicked((MapMonster) tt.entity);
                            else if (tt.entity instanceof PlacedTurret) interactionListener.onTurretClicked((PlacedTurret) tt.entity);
                        }
                        // The tap is consumed once a target contains it, even when no listener is
                        // set.
                        return true;
                    }
                }
            }
            return true;
        }
        return super.onTouchEvent(event);
    }
}
